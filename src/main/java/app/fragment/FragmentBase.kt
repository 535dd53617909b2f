/*
 * Abstract holder of a fragment and a tag that may be null.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class FragmentBase(val fragment: Fragment, val tag: String?)
