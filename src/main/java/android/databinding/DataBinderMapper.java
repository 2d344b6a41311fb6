/*
 * Maps layout resource ids and root-view tag strings to the binding classes of this package, and
 * maps variable ids back to names. getLayoutId turns a tag such as "layout/fragment_mine_0" into a
 * layout id, or 0 when the tag is unknown. getDataBinder takes a layout id and a root view and
 * calls the matching class's bind, which checks the same tag again before building the binding.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 16;
  public DataBinderMapper() {
  }
  /**
   * Each case passes the view to the binding class for that layout; note that item_use_history
   * maps to ItemHistoryBinding. Each bind throws a RuntimeException when the view's tag is not the
   * one it expects.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
                case com.alnovan.bblq4android.R.layout.fragment_login: {
          return com.alnovan.bblq4android.LoginFragmentBinding.bind(view, bindingComponent);
        }
                case com.alnovan.bblq4android.R.layout.fragment_mine: {
          return com.alnovan.bblq4android.FragmentMineBinding.bind(view, bindingComponent);
        }
                case com.alnovan.bblq4android.R.layout.fragment_settings: {
          return com.alnovan.bblq4android.FragmentSettingsBinding.bind(view, bindingComponent);
        }
                case com.alnovan.bblq4android.R.layout.item_place: {
          return com.alnovan.bblq4android.ItemPlaceBinding.bind(view, bindingComponent);
        }
                case com.alnovan.bblq4android.R.layout.item_recharge: {
          return com.alnovan.bblq4android.ItemRechargeBinding.bind(view, bindingComponent);
        }
                case com.alnovan.bblq4android.R.layout.item_score: {
          return com.alnovan.bblq4android.ItemScoreBinding.bind(view, bindingComponent);
        }
                case com.alnovan.bblq4android.R.layout.item_use_history: {
          return com.alnovan.bblq4android.ItemHistoryBinding.bind(view, bindingComponent);
        }
    }
    // A layout id with no case above yields null rather than an exception, so callers must check
    // the result.
    return null;
  }
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    return null;
  }
  int getLayoutId(String tag) {
    // A null tag yields 0, the same as an unknown tag; no case returns 0.
    if (tag == null) {
      return 0;
    }
    // Switching on the hash narrows the work to one string compare. The equals check then rejects
    // a different tag that happens to share the hash, and any miss hits break and falls through to
    // return 0.
    final int code = tag.hashCode();
    switch(code) {
      case -2107738276: {
        if(tag.equals("layout/item_score_0")) {
          return com.alnovan.bblq4android.R.layout.item_score;
        }
        break;
      }
      case -1576857242: {
        if(tag.equals("layout/item_use_history_0")) {
          return com.alnovan.bblq4android.R.layout.item_use_history;
        }
        break;
      }
      case -986431952: {
        if(tag.equals("layout/fragment_login_0")) {
          return com.alnovan.bblq4android.R.layout.fragment_login;
        }
        break;
      }
      case -978359506: {
        if(tag.equals("layout/fragment_mine_0")) {
          return com.alnovan.bblq4android.R.layout.fragment_mine;
        }
        break;
      }
      case -230995823: {
        if(tag.equals("layout/item_place_0")) {
          return com.alnovan.bblq4android.R.layout.item_place;
        }
        break;
      }
      case 1117800958: {
        if(tag.equals("layout/fragment_settings_0")) {
          return com.alnovan.bblq4android.R.layout.fragment_settings;
        }
        break;
      }
      case 1848238175: {
        if(tag.equals("layout/item_recharge_0")) {
          return com.alnovan.bblq4android.R.layout.item_recharge;
        }
        break;
      }
    }
    return 0;
  }
  String convertBrIdToString(int id) {
    // Bounds are checked first, so -1 or 2 give null, while 0 gives "_all" and 1 gives "data",
    // matching the constants in BR.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }
  /**
   * Key positions must stay aligned with the BR ids, because the id is used directly as the array
   * index.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
      "_all"
      ,"data"};
  }
}
