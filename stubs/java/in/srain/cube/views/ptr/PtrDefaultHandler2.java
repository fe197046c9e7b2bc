// Stand-in supplement for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr.PtrDefaultHandler2),
// on top of the served ultra-ptr 1.0.11: the default refresh check of PtrDefaultHandler plus a load-more check
// that allows pulling up once the content cannot scroll further down.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    /** The content may be pulled up when it is shown and already scrolled to its end. */
    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        if (content == null || content.getVisibility() != View.VISIBLE) {
            return false;
        }
        return !content.canScrollVertically(1);
    }
}
