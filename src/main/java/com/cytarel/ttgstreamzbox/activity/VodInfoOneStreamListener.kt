package com.cytarel.ttgstreamzbox.activity

import S1.e_2
import S1.g_2
import S1.r_2

/**
 * Each override only calls the interface's default body, so this listener behaves exactly as those
 * defaults do.
 */
fun VodInfoOneStreamListener() : g_2.b_2 {
    return object : g_2.b_2{
        override fun onStart(request: g_2) {
            super.onStart(request)
        }

        override fun onCancel(request: g_2) {
            super.onCancel(request)
        }

        override fun onError(request: g_2, result: e_2) {
            super.onError(request, result)
        }

        override fun onSuccess(request: g_2, result: r_2) {
            super.onSuccess(request, result)
        }
    }
}
