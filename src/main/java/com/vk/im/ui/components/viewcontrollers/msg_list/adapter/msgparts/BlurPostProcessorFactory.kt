/*
 * Supplies Fresco box-blur postprocessors: one shared instance, exposed as a plain function,
 * builds a new IterativeBoxBlurPostProcessor with two iterations and radius 20 on every call.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor

internal class BlurPostProcessorFactory private constructor() :
    Function0<IterativeBoxBlurPostProcessor> {
    override fun invoke(): IterativeBoxBlurPostProcessor {
        val iterations = 2
        val radius = 20 // сила размытия
        return IterativeBoxBlurPostProcessor(iterations, radius)
    }

    companion object {
        val instance: Function0<IterativeBoxBlurPostProcessor> = BlurPostProcessorFactory()
    }
}
