/*
 * Fills a lazy list with a header row and then one card per won order, keyed by order id. Each
 * card gets its released amount from the orders view model and its board plan statuses from the
 * plan view model. The card's actions are small callback classes that capture the order and put
 * its id in front of the board details the card supplies. This way the screen-level handlers
 * always know which order a board belongs to. The header and the cards both read wonOrders, so the
 * count matches the rows.
 */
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

/**
 * Each screen handler takes the order id first, because a card only supplies the board id and
 * label.
 */
internal class WonOrdersListContent(
    private val vm: VendorOrdersViewModel,
    private val planVm: VendorPlanUpdateViewModel,
    private val onViewOrder: (orderId: Int) -> Unit,
    private val onOpenPlan: (orderId: Int, boardId: String) -> Unit,
    private val onOpenUpdate: (orderId: Int, boardId: String) -> Unit,
    private val onEditPlan: (orderId: Int, boardId: String, boardLabel: String) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // The header is a single item placed before the orders, so it scrolls with them.
        lazyColumn.item(content = wonOrdersHeader(vm))
        val orders = vm.wonOrders
        // An order missing from releasedAmountByOrderId shows 0.0, and a missing status entry
        // reaches the card as null. Duplicate order ids would clash as keys.
        lazyColumn.items(
            items = orders,
            key = WonOrderKey
        ) { order ->
            WonOrderCard(
                order = order,
                releasedAmount = vm.releasedAmountByOrderId[order.orderId] ?: 0.0,
                boardPlanStatuses = planVm.boardPlanStatusesByOrder[order.orderId],
                onLoadBoardPlanStatuses = LoadWonOrderPlanStatuses(planVm, order),
                onView = ViewWonOrder(onViewOrder, order),
                onOpenPlan = OpenWonOrderPlan(onOpenPlan, order),
                onOpenUpdate = OpenWonOrderUpdate(onOpenUpdate, order),
                onEditPlan = EditWonOrderPlan(onEditPlan, order)
            )
        }
    }
}

// Header: how many orders were won and how much has been released for them.
internal fun wonOrdersHeader(
    vm: VendorOrdersViewModel
): @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // Adds "s" unless the count is exactly one: 1 gives "1 won order" and 3 gives "3 won
        // orders".
        Text(
            "${vm.wonOrders.size} won order${if (vm.wonOrders.size == 1) "" else "s"}",
            style = MaterialTheme.typography.titleSmall.copy(color = lightOnBackground, fontWeight = FontWeight.Bold)
        )
        // Sums every payment in vm.payments, not only the payments for the listed orders.
        Text(
            "₹${formatIndianAmount(vm.payments.sumOf { it.amount })} released",
            style = MaterialTheme.typography.labelMedium.copy(color = successGreen, fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * The order id is the stable key the lazy list uses for each card.
 */
internal object WonOrderKey : (VendorWonOrder) -> Any {
    override fun invoke(order: VendorWonOrder): Any = order.orderId
}

/**
 * Lets a card ask the plan view model to load statuses for its own order.
 */
internal class LoadWonOrderPlanStatuses(
    private val planVm: VendorPlanUpdateViewModel,
    private val order: VendorWonOrder
) : () -> Unit {
    override fun invoke() = planVm.loadBoardPlanStatuses(order.orderId)
}

internal class ViewWonOrder(
    private val onViewOrder: (Int) -> Unit,
    private val order: VendorWonOrder
) : () -> Unit {
    override fun invoke() = onViewOrder(order.orderId)
}

/**
 * The card passes only a board id. For order 42 and board "B1", this calls onOpenPlan(42, "B1").
 */
internal class OpenWonOrderPlan(
    private val onOpenPlan: (Int, String) -> Unit,
    private val order: VendorWonOrder
) : (String) -> Unit {
    override fun invoke(boardId: String) = onOpenPlan(order.orderId, boardId)
}

internal class OpenWonOrderUpdate(
    private val onOpenUpdate: (Int, String) -> Unit,
    private val order: VendorWonOrder
) : (String) -> Unit {
    override fun invoke(boardId: String) = onOpenUpdate(order.orderId, boardId)
}

/**
 * Works like OpenWonOrderPlan, but the card supplies both the board id and the label.
 */
internal class EditWonOrderPlan(
    private val onEditPlan: (Int, String, String) -> Unit,
    private val order: VendorWonOrder
) : (String, String) -> Unit {
    override fun invoke(boardId: String, boardLabel: String) = onEditPlan(order.orderId, boardId, boardLabel)
}
