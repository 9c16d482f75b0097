// Stand-in for the carousel library's item click listener (com.dalong.library, not served here);
// LoopRotarySwitchView reports a tap on a child through it.
package com.dalong.library.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
