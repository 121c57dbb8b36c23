/*
 * Fragment whose view comes from inflating the login layout binding, which it keeps in baseBinding
 * and adds no further behavior.
 */
package com.telvarel.connection.signup.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvarel.common.presentation.BaseBindingFragment
import com.telvarel.databinding.LoginFragmentBinding

class LoadingFragment : BaseBindingFragment<LoginFragmentBinding>() {

    override var baseBinding: LoginFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        baseBinding = LoginFragmentBinding.inflate(inflater, container, false)
        // binding is read only after baseBinding is assigned just above, so these two lines keep
        // their order.
        val view = binding.root
        return view
    }
}
