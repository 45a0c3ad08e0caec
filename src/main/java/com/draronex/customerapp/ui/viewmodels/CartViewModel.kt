/*
 * Holds an in-memory cart as a StateFlow of CartItem and drives a two-step checkout through
 * checkoutState. initiatePayment saves the customer details and subtracts any opted-in wallet
 * amount from the cart total. It then either emits PaymentReady with the amount in paise or, when
 * nothing is left to pay, places the order at once. completeCheckout sends the cart to
 * api.checkout in viewModelScope and reports Loading, then Success or Error. The saved details and
 * the wallet toggle are cleared after each order attempt, so every completeCheckout needs an
 * earlier initiatePayment.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.data.SignProduct
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.ApiService
import com.draronex.customerapp.network.dto.CartItemRequest
import com.draronex.customerapp.network.dto.CheckoutRequest
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CartViewModel : ViewModel() {

    private val api = ApiClient.api

    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items

    private val _checkoutState = MutableStateFlow<CartCheckoutState>(CartCheckoutState.Idle)
    val checkoutState: StateFlow<CartCheckoutState> = _checkoutState

    /** Customer's opt-in toggle to redeem wallet cash against this order. */
    private val _useWallet = MutableStateFlow(false)
    val useWallet: StateFlow<Boolean> = _useWallet

    /**
     * Details saved by initiatePayment; null when no checkout is in progress, and completeCheckout
     * places no order without them.
     */
    private var pendingCheckout: PendingCheckout? = null

    val hasPendingPayment: Boolean get() = pendingCheckout != null

    /**
     * Recomputed from the current items on every read: two items at 50.0 and one at 20.0 give
     * 120.0.
     */
    val totalPrice: Double get() = _items.value.sumOf { it.price * it.quantity }
    val itemCount: Int  get() = _items.value.sumOf { it.quantity }

    /** Amount that will actually be debited from wallet (capped at total). */
    val walletAmountToApply: Double
        get() = if (_useWallet.value) minOf(SessionManager.walletBalance, totalPrice) else 0.0

    fun setUseWallet(enabled: Boolean) { _useWallet.value = enabled }

    /**
     * Lines merge by id: adding quantity 3 of an id already held at 2 leaves one line with
     * quantity 5 and the stored name and price.
     */
    fun addItem(item: CartItem) {
        val current = _items.value.toMutableList()
        val idx = current.indexOfFirst { it.id == item.id }
        if (idx >= 0) {
            current[idx] = current[idx].copy(quantity = current[idx].quantity + item.quantity)
        } else {
            current.add(item)
        }
        _items.value = current
    }

    fun removeItem(id: String) {
        _items.value = _items.value.filter { it.id != id }
    }

    fun updateQuantity(id: String, qty: Int) {
        if (qty <= 0) { removeItem(id); return }
        _items.value = _items.value.map { if (it.id == id) it.copy(quantity = qty) else it }
    }

    fun clearCart() { _items.value = emptyList() }

    /**
     * itemCode becomes the cart id, so repeated adds of one product merge, and maxPrice is the
     * unit price.
     */
    fun addToCart(product: SignProduct, quantity: Int) =
        addItem(CartItem(id = product.itemCode, name = product.name, price = product.maxPrice, quantity = quantity))

    /** Step 1 — Store checkout details and request payment of the net amount due */
    fun initiatePayment(name: String, phone: String, address: String) {
        pendingCheckout = PendingCheckout(name, phone, address)

        // Net payable after wallet deduction
        val amountDue = (totalPrice - walletAmountToApply).coerceAtLeast(0.0)
        // Example: a total of 300.0 with a wallet balance of 500.0 applies 300.0 and leaves 0.0
        // due, so the order is placed with an empty payment id, which is sent as null.
        if (amountDue <= 0.0) {
            // Wallet fully covers the order — skip Razorpay entirely
            completeCheckout(razorpayPaymentId = "")
            return
        }
        // Rounded to whole paise, so 110.0 due becomes 11000.
        val amountPaise = Math.round(amountDue * 100)
        _checkoutState.value = CartCheckoutState.PaymentReady(
            amountPaise = amountPaise,
            name        = name,
            phone       = phone
        )
    }

    /** Step 2 — Place the order after payment succeeds or the wallet covers it */
    fun completeCheckout(razorpayPaymentId: String) {
        // Without saved details no request is made, and the payment id goes into the error text.
        val pending = pendingCheckout ?: run {
            // No pending checkout: no order can be placed for this payment
            _checkoutState.value = CartCheckoutState.Error(
                "Checkout details were lost. Please contact support with payment ID $razorpayPaymentId."
            )
            return
        }

        // Read once before launching, so the request uses the toggle and balance as they were at
        // call time.
        val walletApplied = walletAmountToApply
        viewModelScope.launch {
            _checkoutState.value = CartCheckoutState.Loading
            try {
                val cartItems = _items.value.map {
                    CartItemRequest(it.name, it.quantity, it.price, it.notes)
                }
                val resp = api.checkout(
                    CheckoutRequest(
                        items           = cartItems,
                        name            = pending.name,
                        phone           = pending.phone,
                        address         = pending.address,
                        razorpayPaymentId = razorpayPaymentId.ifBlank { null },
                        // Only send when a wallet redemption is actually active
                        walletAmountApplied = if (walletApplied > 0) walletApplied else null
                    )
                )
                val body = resp.body()
                // On an error response the server's message is shown when the body has one, and
                // the cart is kept.
                if (!resp.isSuccessful) {
                    _checkoutState.value = CartCheckoutState.Error(
                        body?.message ?: "Could not place the order. Please try again."
                    )
                    return@launch
                }
                // Mirror the backend's actual wallet debit in the local balance
                val debited = body?.order?.walletApplied ?: 0.0
                // Uses the amount the server reports rather than the local estimate, and the
                // balance is clamped at zero.
                if (debited > 0) {
                    SessionManager.walletBalance =
                        (SessionManager.walletBalance - debited).coerceAtLeast(0.0)
                }
                _checkoutState.value = CartCheckoutState.Success(body?.orderId)
                // Cleared only after success, so failed attempts keep the items for another try.
                clearCart()
            } catch (e: Exception) {
                _checkoutState.value = CartCheckoutState.Error(e.message ?: "Network error")
            } finally {
                // Runs on every outcome, so a retry must call initiatePayment again and turn the
                // wallet back on.
                pendingCheckout = null
                _useWallet.value = false
            }
        }
    }

    /**
     * Drops the saved details so hasPendingPayment turns false; a blank description is replaced by
     * a default message.
     */
    fun onPaymentFailed(description: String) {
        pendingCheckout = null
        _checkoutState.value = CartCheckoutState.Error(
            description.ifBlank { "Payment was cancelled or failed. Please try again." }
        )
    }

    fun resetCheckout() { _checkoutState.value = CartCheckoutState.Idle }
}
