package com.vk.dto.newsfeed.activities

/** An event under a post (activity type 3): something the post's page announces. */
class EventActivity : Activity(3)
