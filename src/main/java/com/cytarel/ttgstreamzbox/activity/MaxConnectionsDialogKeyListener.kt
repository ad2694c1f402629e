package com.cytarel.ttgstreamzbox.activity

import android.content.DialogInterface
import android.view.KeyEvent

class MaxConnectionsDialogKeyListener: DialogInterface.OnKeyListener {

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed even when di is null; other keys stay unhandled.
        return if (keyCode == KeyEvent.KEYCODE_BACK){
            di?.dismiss()
            true
        }
        else{
            false
        }
    }
}
