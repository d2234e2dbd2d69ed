/*
 * Connects a SearchCellphoneFragment to its inflated layout. The constructor looks up four
 * EditText fields and a RecyclerView by resource id, then attaches a debounced click listener to
 * the search button that calls searchCellphone. unbind reverses this by clearing the view fields
 * and the listener, so the fragment no longer holds the views. A binding can be unbound only once,
 * after the constructor has run.
 */
package info.mobile100.simmap.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class SearchCellphoneFragment_ViewBinding implements Unbinder {

  private SearchCellphoneFragment target;

  /**
   * Kept only so that unbind can remove the click listener from the search button.
   */
  private View viewSearchCellphone;

  public SearchCellphoneFragment_ViewBinding(final SearchCellphoneFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source has no view with this id or the view is of another
    // type; the quoted text names the field in that error.
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.edt_firstname, "field 'edtFirstName'", EditText.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.edt_lastname, "field 'edtLastName'", EditText.class);
    // edtCity is bound to the view with id txt_state.
    target.edtCity = Utils.findRequiredViewAsType(source, R.id.txt_state, "field 'edtCity'", EditText.class);
    target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", EditText.class);
    target.recyclerCellphoneList = Utils.findRequiredViewAsType(source, R.id.recycler_cellphone_list, "field 'recyclerCellphoneList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_cellphone, "method 'searchCellphone'");
    viewSearchCellphone = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a fast double tap calls searchCellphone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchCellphone();
      }
    });
  }

  @Override
  public void unbind() {
    SearchCellphoneFragment target = this.target;
    // A second unbind finds target null and throws, so each binding must be paired with exactly
    // one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtCity = null;
    target.edtAddress = null;
    target.recyclerCellphoneList = null;

    viewSearchCellphone.setOnClickListener(null);
    viewSearchCellphone = null;
  }
}
