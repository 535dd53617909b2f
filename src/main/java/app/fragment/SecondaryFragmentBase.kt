/*
 * Abstract FragmentBase subtype, shaped like PrimaryFragmentBase, forwarding fragment and optional
 * tag unchanged.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class SecondaryFragmentBase(fragment: Fragment,
                                   tag: String? = null): FragmentBase(fragment, tag)
