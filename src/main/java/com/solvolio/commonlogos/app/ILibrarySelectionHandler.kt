package com.solvolio.commonlogos.app

import com.solvolio.utility.ParametersDictionary

/**
 * A selection handler to implement various behaviors.
 */
interface ILibrarySelectionHandler
{
   // What the selection does depends on the implementing handler and the parameters it receives.
   fun handleSelection(parameters: ParametersDictionary)
}
