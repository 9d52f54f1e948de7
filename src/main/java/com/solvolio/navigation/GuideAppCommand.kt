/*
 * Executing a guide command adds a worksheet from its saved parameters: the "Guides" kind, the
 * template name and, if the subclass supplies one, a key.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.IWorkspaceManager

/**
 * Base class to use for app commands that add guides.
 */
abstract class GuideAppCommand(private val guideName: String) : AppCommand(guideName) {
    override fun executeCore() {
        val manager: IWorkspaceManager = CommonLogosServices.getWorkspaceManager()
        manager.addWorksheet(save().toString())
    }

    override fun saveCore(parameters: ParametersDictionary) {
        parameters.put("", "Guides")
        parameters.put("TemplateName", guideName)
        val key = guideKey()
        // A null key leaves the "Key" entry out rather than storing null.
        if (key != null) {
            parameters.put("Key", key.toString())
        }
    }

    override fun canExecuteCore(): Boolean = true

    abstract fun guideKey(): ParametersDictionary?
}
