package com.studio.muruli.muruli.implmLibs

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A LinearLayoutManager without predictive item animations, which fail when a Firebase list
 * changes while the RecyclerView lays out.
 */
class NpaLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
