/*
 * Runs a bottom tab bar of three ItemTab children, mapped to the VIEW, ALBUM and SETUP categories.
 * The constructor inflates item_bottom, attaches one click listener per tab that carries that
 * tab's category, then records the view tab as current and selected. A click on a tab other than
 * currentTab is only reported through OnTabClickListener; the bar changes tab states only when
 * selectedItem, disableOtherItem or enableAllItemAndSelect is called. Only selectedItem updates
 * currentTab, the field that click filtering compares against.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Jalvotro.smartphone.util.Log;

public class ItemBottomView extends LinearLayout {

  private ItemTab viewTab, albumTab, setupTab, currentTab;

  private LinearLayout bkg;

  private OnTabClickListener onTabClickListener;

  public interface OnTabClickListener {
    /**
     * 點擊底部選項
     */
    public void onTabClick(Constants.MAIN_CATEGORY_TYPE type);
  }

  public void setOnTabClickListener(OnTabClickListener listener) {
    onTabClickListener = listener;
  }

  public ItemBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUpView();
    // Relies on setUpView having filled viewTab; on this first call currentTab is still null, so
    // no tab is unselected.
    selectedItem(viewTab);
  }

  public void setUpView() {
    Log.i("ModaLog", "TabDebuglog: ==ItemBottomView setUpView==");

    String inflater = Context.LAYOUT_INFLATER_SERVICE;
    LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
    li.inflate(R.layout.item_bottom, this);

    viewTab = (ItemTab) findViewById(R.id.SmarkPhone_ViewTab);
    albumTab = (ItemTab) findViewById(R.id.SmarkPhone_AlbumTab);
    setupTab = (ItemTab) findViewById(R.id.SmarkPhone_setUpTab);
    bkg = (LinearLayout) findViewById(R.id.SmarkPhone_bkg);

    // Each listener keeps its tab's category, so onClick can report it without looking at the view
    // id.
    viewTab.setOnClickListener(new OnItemClickListener(Constants.MAIN_CATEGORY_TYPE.VIEW));
    albumTab.setOnClickListener(new OnItemClickListener(Constants.MAIN_CATEGORY_TYPE.ALBUM));
    setupTab.setOnClickListener(new OnItemClickListener(Constants.MAIN_CATEGORY_TYPE.SETUP));
  }

  public void selectedItem(Constants.MAIN_CATEGORY_TYPE categoryType) {
    Log.i("ModaLog", "TabDebuglog: ItemBottomView selectedItem categoryType=" + categoryType);

    ItemTab item = null;
    switch (categoryType) {
      case VIEW:
        item = viewTab;
        break;
      case ALBUM:
        item = albumTab;
        break;
      case SETUP:
        item = setupTab;
        break;
      default:
        break;
    }
    // For example, ALBUM maps to albumTab, which then replaces the current tab through the private
    // overload.
    selectedItem(item);
  }

  /**
   * Selects one tab and disables the other two, but leaves currentTab untouched, so clicks are
   * still filtered against the tab last set by selectedItem.
   */
  public void disableOtherItem(Constants.MAIN_CATEGORY_TYPE categoryType) {
    Log.i("ModaLog", "TabDebuglog: ItemBottomView disableOtherItem categoryType=" + categoryType);

    switch (categoryType) {
      case VIEW:
        viewTab.select();
        albumTab.disable();
        setupTab.disable();
        break;
      case ALBUM:
        viewTab.disable();
        albumTab.select();
        setupTab.disable();
        break;
      case SETUP:
        viewTab.disable();
        albumTab.disable();
        setupTab.select();
        break;
      default:
        break;
    }
  }

  /**
   * Same mapping as disableOtherItem, but the other two tabs get unSelect instead of disable;
   * currentTab is likewise left unchanged.
   */
  public void enableAllItemAndSelect(Constants.MAIN_CATEGORY_TYPE categoryType) {
    Log.i("ModaLog", "TabDebuglog: ItemBottomView enableAllItemAndSelect categoryType=" + categoryType);

    switch (categoryType) {
      case VIEW:
        viewTab.select();
        albumTab.unSelect();
        setupTab.unSelect();
        break;
      case ALBUM:
        viewTab.unSelect();
        albumTab.select();
        setupTab.unSelect();
        break;
      case SETUP:
        viewTab.unSelect();
        albumTab.unSelect();
        setupTab.select();
        break;
      default:
        break;
    }
  }

  /**
   * Unselects the previous tab before selecting the new one; for example, going from albumTab to
   * viewTab calls albumTab.unSelect, then viewTab.select.
   */
  private void selectedItem(ItemTab item) {
    if (currentTab != null)
      currentTab.unSelect();
    currentTab = item;
    currentTab.select();
  }

  /**
   * Only the view tab's images for its select, unSelect and disable states can be replaced here.
   */
  public void setViewTabImage(int selectImageId, int unSelectImageId, int disableImageId) {
    viewTab.setImage_select(selectImageId);
    viewTab.setImage_unSelect(unSelectImageId);
    viewTab.setImage_disable(disableImageId);
  }

  private class OnItemClickListener implements OnClickListener {

    private Constants.MAIN_CATEGORY_TYPE mainCategoryType;

    public OnItemClickListener(Constants.MAIN_CATEGORY_TYPE categoryType) {
      mainCategoryType = categoryType;
    }

    @Override
    public void onClick(View v) {
      // The cast holds because this listener is attached only to the three ItemTab views in
      // setUpView.
      ItemTab item = (ItemTab)v;
      // A click on the already-current tab is ignored, and with no listener set every click is
      // dropped without effect.
      if(currentTab != item){
        if(onTabClickListener != null){
          onTabClickListener.onTabClick(mainCategoryType);
          
          Log.i("ModaLog", "TabDebuglog: ItemBottomView OnItemClickListener mainCategoryType=" + mainCategoryType);
        }
      }
    }

  }

  public LinearLayout getBkg() {
    return bkg;
  }

}
