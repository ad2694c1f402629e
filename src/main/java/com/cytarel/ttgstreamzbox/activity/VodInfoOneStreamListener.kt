/*
 * Builds a Coil image-request listener whose start, cancel, error and success callbacks only call
 * the interface defaults, adding no behaviour of its own.
 */
package com.cytarel.ttgstreamzbox.activity

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Each call returns a new anonymous listener object, so every request gets its own instance.
 */
fun VodInfoOneStreamListener() : ImageRequest.Listener {
    return object : ImageRequest.Listener{
        override fun onStart(request: ImageRequest) {
            super.onStart(request)
        }

        override fun onCancel(request: ImageRequest) {
            super.onCancel(request)
        }

        override fun onError(request: ImageRequest, result: ErrorResult) {
            super.onError(request, result)
        }

        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
            super.onSuccess(request, result)
        }
    }
}
