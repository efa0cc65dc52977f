/*
 * Carries a nullable integer action code, which is zero when built without arguments.
 */
package one.library.basektx

open class BaseEvent() {
    var action: Int? = 0

    constructor(action: Int) : this() {
        this.action = action
    }
}
