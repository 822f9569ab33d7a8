package com.vk.im.engine.models.account

/** One rule of a privacy setting: who may (or may not) see the thing. */
interface PrivacyRule
