/*
 * Base for named commands that are loaded from or saved to a ParametersDictionary and then checked
 * and run; each public method forwards to an abstract core hook.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

abstract class AppCommand(val name: String) {
    fun load(parameters: ParametersDictionary) {
        loadCore(parameters)
    }

    fun save(): ParametersDictionary {
        val p = ParametersDictionary()

        // The name is written under the empty key before saveCore runs, so a subclass writing that
        // key would overwrite it.
        p[""] = name
        saveCore(p)

        return p
    }

    protected abstract fun loadCore(parameters: ParametersDictionary)
    protected abstract fun saveCore(parameters: ParametersDictionary)

    fun canExecute(): Boolean {
        return canExecuteCore()
    }

    fun execute() {
        executeCore()
    }

    abstract fun canExecuteCore(): Boolean
    abstract fun executeCore()
}
