/*
 * Wraps a defect-system configure request as a suspend function of a coroutine scope, so a caller
 * can run it and receive the repository's configure response.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.DefectSystemConfigureRequest
import com.draronex.customerapp.network.dto.DefectSystemConfigureResponse
import kotlinx.coroutines.CoroutineScope

internal class BackendConfigureCall(
    private val model: DefectSystemViewModel,
    private val request: DefectSystemConfigureRequest
) : suspend (CoroutineScope) -> DefectSystemConfigureResponse {

    override suspend fun invoke(scope: CoroutineScope): DefectSystemConfigureResponse {
        return model.repo.configureDefectSystem(request)
    }
}
