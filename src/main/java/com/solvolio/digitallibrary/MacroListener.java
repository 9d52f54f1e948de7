/*
 * Callback that receives a macro as a string through handleMacro.
 */
package com.solvolio.digitallibrary;

public interface MacroListener
{
    public void handleMacro(String macro);
}
