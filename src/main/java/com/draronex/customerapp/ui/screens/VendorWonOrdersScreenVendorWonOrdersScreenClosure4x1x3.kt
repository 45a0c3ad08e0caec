package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.draronex.customerapp.network.dto.VendorWonOrder
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.successGreen
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3(
    private val vm: VendorOrdersViewModel,
    private val planVm: VendorPlanUpdateViewModel,
    private val onViewOrder: (orderId: Int) -> Unit,
    private val onOpenPlan: (orderId: Int, boardId: String) -> Unit,
    private val onOpenUpdate: (orderId: Int, boardId: String) -> Unit,
    private val onEditPlan: (orderId: Int, boardId: String, boardLabel: String) -> Unit
) : (LazyListScope) -> Unit {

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
                boardPlanStatuses = planVm.boardPlanStatusesByOrder[order.orderId],
                onLoadBoardPlanStatuses = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x1(planVm, order),
                onView = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x2(onViewOrder, order),
                onOpenPlan = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x3(onOpenPlan, order),
                onOpenUpdate = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x4(onOpenUpdate, order),
                onEditPlan = VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x5(onEditPlan, order)
            )
        }
    }
}

// Header: how many orders were won and how much has been released for them.
internal fun VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x1(
    vm: VendorOrdersViewModel
): @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            "${vm.wonOrders.size} won order${if (vm.wonOrders.size == 1) "" else "s"}",
            style = MaterialTheme.typography.titleSmall.copy(color = lightOnBackground, fontWeight = FontWeight.Bold)
        )
        Text(
            "₹${formatIndianAmount(vm.payments.sumOf { it.amount })} released",
            style = MaterialTheme.typography.labelMedium.copy(color = successGreen, fontWeight = FontWeight.SemiBold)
        )
    }
}

internal object VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x2 : (VendorWonOrder) -> Any {
    override fun invoke(order: VendorWonOrder): Any = order.orderId
}

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x1(
    private val planVm: VendorPlanUpdateViewModel,
    private val order: VendorWonOrder
) : () -> Unit {
    override fun invoke() = planVm.loadBoardPlanStatuses(order.orderId)
}

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x2(
    private val onViewOrder: (Int) -> Unit,
    private val order: VendorWonOrder
) : () -> Unit {
    override fun invoke() = onViewOrder(order.orderId)
}

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x3(
    private val onOpenPlan: (Int, String) -> Unit,
    private val order: VendorWonOrder
) : (String) -> Unit {
    override fun invoke(boardId: String) = onOpenPlan(order.orderId, boardId)
}

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x4(
    private val onOpenUpdate: (Int, String) -> Unit,
    private val order: VendorWonOrder
) : (String) -> Unit {
    override fun invoke(boardId: String) = onOpenUpdate(order.orderId, boardId)
}

internal class VendorWonOrdersScreenVendorWonOrdersScreenClosure4x1x3x3x5(
    private val onEditPlan: (Int, String, String) -> Unit,
    private val order: VendorWonOrder
) : (String, String) -> Unit {
    override fun invoke(boardId: String, boardLabel: String) = onEditPlan(order.orderId, boardId, boardLabel)
}
