// Stand-in supplement for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr.PtrHandler2),
// on top of the served ultra-ptr 1.0.11: a PtrHandler that can also load more when pulled up at the end.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    /** Whether the content is at its end, so that pulling up may start loading more. */
    boolean checkCanDoLoadMore(final PtrFrameLayout frame, final View content, final View footer);

    /** Called when loading more should begin. */
    void onLoadMoreBegin(final PtrFrameLayout frame);
}
