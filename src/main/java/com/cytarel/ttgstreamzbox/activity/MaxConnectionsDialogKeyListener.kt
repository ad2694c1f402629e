package com.cytarel.ttgstreamzbox.activity

import android.content.DialogInterface
import android.view.KeyEvent

class MaxConnectionsDialogKeyListener: DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed even when dialog is null; other keys stay unhandled.
        return if (keyCode == KeyEvent.KEYCODE_BACK){
            dialog?.dismiss()
            true
        }
        else{
            false
        }
    }
}
