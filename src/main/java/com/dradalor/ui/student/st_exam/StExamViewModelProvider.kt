package com.dradalor.ui.student.st_exam

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.dradalor.ui.student.st_exam.ViewModel.StExamViewModel
import org.koin.android.viewmodel.ViewModelOwner
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Always resolves StExamViewModel; a null qualifier or null parameters fall back to Koin's
 * defaults.
 */
class StExamViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?, private val owner: () -> ViewModelOwner, private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The owner is passed as a function, so the owner object is only created when Koin asks
        // for it.
        return fragment.getViewModel(qualifier, owner, StExamViewModel::class, parameters)
    }
}
