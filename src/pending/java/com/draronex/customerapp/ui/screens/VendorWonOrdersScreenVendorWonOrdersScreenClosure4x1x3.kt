package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3(
    private val vm: VendorOrdersViewModel,
    private val planVm: VendorPlanUpdateViewModel,
    private val onViewOrder: (orderId: Int) -> Unit,
    private val onOpenPlan: (orderId: Int, boardId: String) -> Unit,
    private val onOpenUpdate: (orderId: Int, boardId: String) -> Unit,
    private val onEditPlan: (orderId: Int, boardId: String, boardLabel: String) -> Unit
) : LazyListScope.() -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(content = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x1(vm))
        val orders = vm.wonOrders
        lazyColumn.items(
            items = orders,
            key = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x2
        ) { order ->
            WonOrderCard(
                order = order,
                releasedAmount = vm.releasedAmountByOrderId[order.orderId] ?: 0.0,
                planStatus = planVm.boardPlanStatusesByOrder[order.orderId],
                onLoadPlanStatus = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x1(planVm, order),
                onViewOrder = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x2(onViewOrder, order),
                onOpenPlan = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x3(onOpenPlan, order),
                onOpenUpdate = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x4(onOpenUpdate, order),
                onEditPlan = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x5(onEditPlan, order)
            )
        }
    }
}
