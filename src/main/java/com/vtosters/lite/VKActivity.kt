package com.vtosters.lite

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's activities: pages such as the purchase screens open only over one. */
open class VKActivity : AppCompatActivity()
