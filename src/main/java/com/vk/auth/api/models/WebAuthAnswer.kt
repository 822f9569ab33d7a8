package com.vk.auth.api.models

/** What the web sign-in page answers: the token it signed in with. */
class WebAuthAnswer(val token: String?)
