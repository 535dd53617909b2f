/*
 * Holds one named on/off switch as a value object; two switches are equal only when both name and
 * flag match.
 */
package config.gatekeeper

/**
 * 通用开关
 */
class GateKeeper(
    /**
     * 开关标记
     */
    val name: String,
    /**
     * 开启，true开启，false关闭
     */
    val value: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GateKeeper) return false

        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Adds 1 for true and 0 for false. For example, a name hash h with true gives 31*h+1.
        result = 31 * result + if (value) 1 else 0
        return result
    }

    override fun toString(): String {
        return "GateKeeper(name=$name, value=$value)"
    }

}
