/*
 * Takes no arguments and returns nothing: it posts the permission event, then submits a new
 * ContactsSyncJob to the job manager.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnContactsPermissionGrantedEvent
import com.vk.im.engine.internal.j.d.ContactsSyncJob

/**
 * Starts the sync of the device's contacts (ContactsSyncJob) once the user has let the app read
 * them, telling so first (OnContactsPermissionGrantedEvent).
 */
class ContactsSyncCmd : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.postEvent(this, OnContactsPermissionGrantedEvent())
        // Each run submits a fresh job instance; the command itself syncs nothing.
        env.jobManager.submit(ContactsSyncJob())
    }

    override fun toString() = "ContactsSyncCmd()"
}
