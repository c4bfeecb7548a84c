package com.lanrolor.holosens.op

import cn.finalteam.galleryfinal.PauseOnScrollListener
import com.bumptech.glide.Glide

/**
 * Holds Glide's requests while GalleryFinal's photo grid scrolls or flings, as configured.
 */
class GlidePauseOnScrollListener(pauseOnScroll: Boolean, pauseOnFling: Boolean) :
    PauseOnScrollListener(pauseOnScroll, pauseOnFling) {

    override fun resume() {
        activity?.let { Glide.with(it).resumeRequests() }
    }

    override fun pause() {
        activity?.let { Glide.with(it).pauseRequests() }
    }
}
