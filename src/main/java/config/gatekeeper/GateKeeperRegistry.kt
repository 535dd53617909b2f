/*
 * Keeps a separate concurrent name-to-switch map for each app id. putGateKeepers replaces an app's
 * whole set, and getGateKeepers copies that set into a new list.
 */
package config.gatekeeper

import java.util.concurrent.ConcurrentHashMap

/**
 * 开关注册器，将开关和使用场景注册到一起
 */
class GateKeeperRegistry {
    private val keepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val value = ConcurrentHashMap<String, GateKeeper>()
        // A later switch with the same name overwrites an earlier one.
        gateKeeperList.forEach { value[it.name] = it }
        keepersByApp[appId] = value
    }

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        val value = keepersByApp[appId]
        // Yields null for an unregistered app id.
        return value?.run {
            val gateKeepers = java.util.ArrayList<GateKeeper>(size)
            value.forEach {
                gateKeepers.add(it.value)
            }
            gateKeepers
        }
    }
}
