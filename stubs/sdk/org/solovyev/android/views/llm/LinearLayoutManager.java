/*
 * Stand-in for the wrap-content LinearLayoutManager library, which is not served here. The
 * support library's LinearLayoutManager already measures wrap-content lists.
 */
package org.solovyev.android.views.llm;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
