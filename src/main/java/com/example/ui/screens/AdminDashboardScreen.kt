/*
 * Draws the admin panel: a header with a back action, three tabs for orders, services and clients,
 * and the content of the selected tab. The screen holds no data of its own; it renders the lists
 * it is given and reports every action through the callbacks handed to AdminDashboardScreen, which
 * the orders tab adapts to its cards. Each tab keeps only UI state in remember, such as which form
 * is open, which item is being edited and the text typed into fields. The service and client tabs
 * share one pattern: an inline form or add button as the first list item, then one row per item.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.ChevronUp
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.Save
import com.composables.icons.lucide.ShieldAlert
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.UserPlus
import com.example.model.ClientUser
import com.example.model.OrderStatus
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.example.ui.theme.DarkBorder
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.DarkSlateSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.SuccessGreen
import com.example.ui.theme.TextSecondaryDark
import com.example.ui.theme.VibrantBlue
import com.example.ui.theme.WarningOrange
import com.example.utils.LanguageManager
import kotlin.math.roundToInt

@Composable
fun AdminDashboardScreen(
    allOrders: List<ServiceOrder>,
    services: List<ServiceItem>,
    clients: List<ClientUser>,
    onNavigateBack: () -> Unit,
    onAcceptOrder: (String) -> Unit,
    onDeleteOrder: (String) -> Unit,
    onUpdateStatus: (String, OrderStatus, Int, String) -> Unit,
    onSaveService: (ServiceItem) -> Unit,
    onDeleteService: (String) -> Unit,
    onCreateClient: (String, String, String, String, String, String) -> Unit,
    onUpdateClient: (ClientUser) -> Unit
) {
    // 0 = Orders, 1 = Services, 2 = Clients. Kept with remember only, so it resets to Orders each
    // time the admin panel is opened.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Collected as state so a language change recomposes the screen; the header passes it to
    // getString explicitly, while the tabs call getString without it and rely on the key block
    // below.
    val language by LanguageManager.currentLanguage.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(PitchBlack)) {
        // Header: back action and title
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Test tags such as this one identify nodes for Compose UI tests, so changing a tag
            // string changes what a test must look for.
            IconButton(onClick = onNavigateBack, modifier = Modifier.testTag("admin_back")) {
                Icon(Lucide.ArrowLeft, contentDescription = "Back", tint = Color.White, modifier = Modifier.size(22.dp))
            }
            Icon(Lucide.ShieldAlert, contentDescription = null, tint = ElectricBlue, modifier = Modifier.size(20.dp))
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                LanguageManager.getString("admin", language),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        // The tab index is the position in the list below and must match the branches of the when
        // further down: 0 is orders, 1 is services and anything else is clients.
        PrimaryTabRow(
            selectedTabIndex = selectedTab,
            containerColor = PitchBlack,
            contentColor = VibrantBlue
        ) {
            // Tab titles are fixed English, like the bottom bar's content descriptions.
            listOf("Orders" to "admin_tab_orders", "Services" to "admin_tab_services", "Clients" to "admin_tab_clients")
                .forEachIndexed { index, (title, tag) ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = {
                            Text(
                                title,
                                color = if (selectedTab == index) Color.White else TextSecondaryDark,
                                fontWeight = FontWeight.Bold
                            )
                        },
                        modifier = Modifier.testTag(tag)
                    )
                }
        }

        // The tabs read their labels when composed, so a language switch composes them anew.
        key(language) {
            // Only the chosen branch stays composed, so switching tabs drops the other tabs'
            // remembered state, such as an open form or half-typed fields.
            when (selectedTab) {
                0 -> AdminOrdersTab(
                    allOrders = allOrders,
                    onAcceptOrder = onAcceptOrder,
                    onDeleteOrder = onDeleteOrder,
                    onUpdateStatus = onUpdateStatus
                )
                1 -> AdminServicesTab(
                    services = services,
                    onSaveService = onSaveService,
                    onDeleteService = onDeleteService
                )
                else -> AdminClientsTab(
                    clients = clients,
                    onCreateClient = onCreateClient,
                    onUpdateClient = onUpdateClient
                )
            }
        }
    }
}

/**
 * Shows two counters over the same list, then one card per order; both counters are recounted from
 * allOrders on every recomposition.
 */
@Composable
private fun AdminOrdersTab(
    allOrders: List<ServiceOrder>,
    onAcceptOrder: (String) -> Unit,
    onDeleteOrder: (String) -> Unit,
    onUpdateStatus: (String, OrderStatus, Int, String) -> Unit
) {
    // Pending counts every order that is still open: neither completed nor cancelled.
    val pendingCount = allOrders.count { it.orderStatus != OrderStatus.COMPLETED && it.orderStatus != OrderStatus.REJECTED }
    // A REJECTED order is counted by neither card; for example, statuses NEW, COMPLETED and
    // REJECTED give pending 1 and completed 1.
    val completedCount = allOrders.count { it.orderStatus == OrderStatus.COMPLETED }

    // The cards work with whole orders and a status name; these adapters turn that back into the
    // id-based callbacks of the screen. The update callback's values are (orderId, progress,
    // status name, remark), see AdminOrdersTabCardContent.
    val itemContent = remember(allOrders, onAcceptOrder, onDeleteOrder, onUpdateStatus) {
        // Rebuilt only when the list or a callback changes, so the items call below gets the same
        // content object across recompositions. OrderStatus.valueOf throws on an unknown name, and
        // the card only sends the name of an OrderStatus constant.
        AdminOrdersTabItemContent(
            items = allOrders,
            onAcceptOrder = { order -> onAcceptOrder(order.id) },
            onDeleteOrder = { order -> onDeleteOrder(order.id) },
            onUpdateStatus = { orderId, progress, statusName, remark ->
                onUpdateStatus(orderId, OrderStatus.valueOf(statusName), progress, remark)
            }
        )
    }
    // LazyColumn wants a non-null key; every order has an id, so the key is never null.
    val itemKey = AdminOrdersTabItemKey({ item -> (item as ServiceOrder).id }, allOrders)

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Spacer(modifier = Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
            AdminCountCard(
                label = LanguageManager.getString("pending_orders"),
                count = pendingCount,
                color = WarningOrange,
                modifier = Modifier.weight(1f).testTag("admin_pending_count")
            )
            AdminCountCard(
                label = LanguageManager.getString("completed_orders"),
                count = completedCount,
                color = SuccessGreen,
                modifier = Modifier.weight(1f).testTag("admin_completed_count")
            )
        }
        Spacer(modifier = Modifier.height(12.dp))

        // The empty message is drawn above the list, which stays in place with no items.
        if (allOrders.isEmpty()) {
            Text("No orders yet.", color = TextSecondaryDark, modifier = Modifier.testTag("admin_orders_empty"))
        }
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 16.dp),
            modifier = Modifier.fillMaxSize().testTag("admin_orders_list")
        ) {
            // Keys come from order ids, so a card's remembered state follows its order when the
            // list reorders or shrinks. The key, contentType and itemContent are all built from
            // the same allOrders list, so they all see the same indexes.
            items(
                count = allOrders.size,
                key = { index -> itemKey(index)!! },
                contentType = AdminOrdersTabContentType(AdminOrdersTabDefaultContentType, allOrders),
                itemContent = itemContent::invoke
            )
        }
    }
}

/**
 * Padding comes after border and background, so the frame covers the padded area and the count and
 * label sit 12 dp inside it.
 */
@Composable
private fun AdminCountCard(label: String, count: Int, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .border(1.dp, DarkBorder, RoundedCornerShape(12.dp))
            .background(DarkCardBg, RoundedCornerShape(12.dp))
            .padding(12.dp)
    ) {
        Text(count.toString(), color = color, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = TextSecondaryDark, fontSize = 12.sp)
    }
}

/**
 * One order card's content. [onUpdateStatus] receives (orderId, progress 0–100, OrderStatus name,
 * remark text); the remark may be blank.
 */
@Composable
internal fun AdminOrdersTabCardContent(
    order: ServiceOrder,
    localProgress: MutableState<Float>,
    onAcceptOrder: (ServiceOrder) -> Unit,
    onDeleteOrder: (ServiceOrder) -> Unit,
    isExpanded: MutableState<Boolean>,
    onUpdateStatus: (String, Int, String, String) -> Unit,
    localStatus: MutableState<OrderStatus>,
    localNotes: MutableState<String>
) {
    // The menu's open flag is the only state owned here; status, progress, remark and expansion
    // live in the MutableStates passed in, so their holder keeps the edits when this card
    // recomposes.
    var showStatusMenu by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth().padding(16.dp).testTag("admin_order_card_${order.id}")) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(order.invoiceNumber, color = VibrantBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The header shows the order's stored status, not localStatus, so a status picked
            // below but not saved does not appear here.
            Text(
                order.orderStatus.label,
                color = statusColor(order.orderStatus),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.testTag("admin_order_status_${order.id}")
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(order.serviceTitle, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        Text("Client: ${order.clientName}", color = TextSecondaryDark, fontSize = 13.sp)
        // Same rupee display as the PDF invoice.
        Text("₹${order.priceAmount.toInt()}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The bar clamps the stored percentage to 0–100 and scales it to 0–1: 45 gives 0.45
            // and 130 gives a full bar. The text beside the bar prints the number unclamped.
            LinearProgressIndicator(
                progress = { order.progressPercentage.coerceIn(0, 100) / 100f },
                color = ElectricBlue,
                trackColor = DarkBorder,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                "${order.progressPercentage}%",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.testTag("admin_order_progress_${order.id}")
            )
        }
        Spacer(modifier = Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            // Only a new or pending order can still be accepted.
            if (order.orderStatus == OrderStatus.NEW || order.orderStatus == OrderStatus.PENDING) {
                Button(
                    onClick = { onAcceptOrder(order) },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = SuccessGreen),
                    modifier = Modifier.weight(1f).testTag("admin_order_accept_${order.id}")
                ) {
                    Icon(Lucide.Check, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(LanguageManager.getString("accept"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            // When the accept button is absent, this button's weight alone gives it the full row
            // width.
            OutlinedButton(
                onClick = { onDeleteOrder(order) },
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.weight(1f).testTag("admin_order_delete_${order.id}")
            ) {
                Icon(Lucide.Trash2, contentDescription = null, tint = ErrorRed, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(4.dp))
                Text(LanguageManager.getString("delete"), color = ErrorRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Toggles the editor below. Its open state is the caller's isExpanded, which is why both
        // save buttons can close the editor by setting it.
        TextButton(
            onClick = { isExpanded.value = !isExpanded.value },
            modifier = Modifier.fillMaxWidth().testTag("admin_order_update_toggle_${order.id}")
        ) {
            Text(
                LanguageManager.getString("update_status"),
                color = VibrantBlue,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            Icon(
                if (isExpanded.value) Lucide.ChevronUp else Lucide.ChevronDown,
                contentDescription = null,
                tint = VibrantBlue,
                modifier = Modifier.size(18.dp)
            )
        }

        if (isExpanded.value) {
            // Status choice: one menu entry per OrderStatus, in declaration order.
            Box {
                // The button and menu share a Box so the DropdownMenu opens anchored to the
                // button. The label shows the pending local choice, and picking an entry changes
                // only localStatus until a save.
                OutlinedButton(
                    onClick = { showStatusMenu = true },
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth().testTag("admin_status_selector_${order.id}")
                ) {
                    Text(localStatus.value.label, color = Color.White, modifier = Modifier.weight(1f))
                    Icon(Lucide.ChevronDown, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                }
                DropdownMenu(
                    expanded = showStatusMenu,
                    onDismissRequest = { showStatusMenu = false },
                    modifier = Modifier.background(DarkSlateSurface)
                ) {
                    OrderStatus.values().forEach { status ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    status.label,
                                    color = if (status == localStatus.value) VibrantBlue else Color.White,
                                    fontWeight = if (status == localStatus.value) FontWeight.Bold else FontWeight.Normal
                                )
                            },
                            onClick = {
                                localStatus.value = status
                                showStatusMenu = false
                            },
                            modifier = Modifier.testTag("admin_status_option_${status.name}")
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Rounded to a whole percent, the same way the save rounds it; 42.6 shows as 43.
            Text("Progress: ${localProgress.value.roundToInt()}%", color = Color.White, fontSize = 13.sp)
            // The slider keeps its own state; each change is copied to localProgress, which is what
            // gets saved.
            val sliderState = remember(localProgress) { SliderState(localProgress.value, 0, 0f..100f) }
            // sliderState is remembered per localProgress object and starts from its value, with
            // no steps over 0–100. Each move updates both the slider and localProgress, so the
            // text above and the saved value follow the thumb.
            Slider(
                state = sliderState,
                onValueChange = { value ->
                    sliderState.value = value
                    localProgress.value = value
                },
                colors = SliderDefaults.colors(thumbColor = ElectricBlue, activeTrackColor = ElectricBlue, inactiveTrackColor = DarkBorder),
                modifier = Modifier.testTag("admin_progress_slider_${order.id}")
            )
            // Bound to localNotes, which both buttons below clear after sending it.
            OutlinedTextField(
                value = localNotes.value,
                onValueChange = { localNotes.value = it },
                label = { Text("Remark for the client") },
                colors = adminFieldColors(),
                modifier = Modifier.fillMaxWidth().testTag("admin_remark_field_${order.id}")
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Both buttons send through onUpdateStatus, then clear the remark and collapse the
            // editor. Status and progress keep their local values, so reopening shows what was
            // last sent. Save sends the slider and menu choices, e.g. a slider at 42.6 sends
            // progress 43. Completing also sets the local status and progress, so a reopened
            // editor shows COMPLETED at 100.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                Button(
                    onClick = {
                        onUpdateStatus(order.id, localProgress.value.roundToInt(), localStatus.value.name, localNotes.value)
                        localNotes.value = ""
                        isExpanded.value = false
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                    modifier = Modifier.weight(1f).testTag("admin_update_save_${order.id}")
                ) {
                    Text(LanguageManager.getString("save_changes"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                // Completing sends the same update with COMPLETED and 100 %, keeping any remark.
                Button(
                    onClick = {
                        localStatus.value = OrderStatus.COMPLETED
                        localProgress.value = 100f
                        onUpdateStatus(order.id, 100, OrderStatus.COMPLETED.name, localNotes.value)
                        localNotes.value = ""
                        isExpanded.value = false
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = SuccessGreen),
                    modifier = Modifier.weight(1f).testTag("admin_mark_completed_${order.id}")
                ) {
                    Icon(Lucide.CircleCheck, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(LanguageManager.getString("mark_completed"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Open states NEW and PENDING share orange, COMPLETED is green and REJECTED red. The else branch
 * gives blue to every other status, including any later added to OrderStatus, with no change
 * needed here.
 */
private fun statusColor(status: OrderStatus): Color = when (status) {
    OrderStatus.NEW, OrderStatus.PENDING -> WarningOrange
    OrderStatus.COMPLETED -> SuccessGreen
    OrderStatus.REJECTED -> ErrorRed
    else -> VibrantBlue
}

/**
 * Keeps the service being edited and the add-form flag, and puts the form at index 0 of the list
 * so the scroll effect can reach it. serviceToEdit is held as a MutableState object rather than a
 * delegated var, because that object itself is handed to AdminServicesEditClick.
 */
@Composable
private fun AdminServicesTab(
    services: List<ServiceItem>,
    onSaveService: (ServiceItem) -> Unit,
    onDeleteService: (String) -> Unit
) {
    // The edit target comes from AdminServicesEditClick; the add form has no target. Edit wins
    // when both are set.
    val serviceToEdit = remember { mutableStateOf<ServiceItem?>(null) }
    var showAddForm by remember { mutableStateOf(false) }
    // Owned here so the effect below scrolls this same list.
    val listState = rememberLazyListState()

    // The form sits at the top of the list, so an edit started further down scrolls up to it.
    LaunchedEffect(serviceToEdit.value) {
        // The effect restarts whenever the edit target changes. Clearing the target to null on
        // save or cancel does not scroll.
        if (serviceToEdit.value != null) listState.scrollToItem(0)
    }

    LazyColumn(
        state = listState,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
        modifier = Modifier.fillMaxSize()
    ) {
        // Always item 0: the form while adding or editing, the add button otherwise.
        item {
            val editing = serviceToEdit.value
            if (showAddForm || editing != null) {
                // Cancel and save both reset both flags, so the next open starts from the add
                // button; save hands the built item to onSaveService first.
                AdminServiceForm(
                    service = editing,
                    onCancel = {
                        showAddForm = false
                        serviceToEdit.value = null
                    },
                    onSave = { saved ->
                        onSaveService(saved)
                        showAddForm = false
                        serviceToEdit.value = null
                    }
                )
            } else {
                // Opening the add form leaves serviceToEdit null, so the form gets no service and
                // builds a new item.
                AdminAddButton(LanguageManager.getString("add_service"), Lucide.Plus, "admin_add_service") { showAddForm = true }
            }
        }
        // No key: ids from the server and from local adds are not guaranteed distinct.
        items(services) { service ->
            AdminServiceRow(
                service = service,
                onEdit = remember(service) { AdminServicesEditClick(service, serviceToEdit) },
                onDelete = remember(service, onDeleteService) { AdminServicesDeleteClick(onDeleteService, service) }
            )
        }
    }
}

/**
 * The price is cut to whole rupees before the category: price 1499.5 in category Web shows as
 * ₹1499 · Web.
 */
@Composable
private fun AdminServiceRow(service: ServiceItem, onEdit: () -> Unit, onDelete: () -> Unit) {
    AdminRowCard("admin_service_row_${service.id}") {
        Column(modifier = Modifier.weight(1f)) {
            Text(service.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("₹${service.price.toInt()} · ${service.category}", color = TextSecondaryDark, fontSize = 12.sp)
        }
        IconButton(onClick = onEdit, modifier = Modifier.testTag("admin_service_edit_${service.id}")) {
            Icon(Lucide.Pencil, contentDescription = "Edit", tint = VibrantBlue, modifier = Modifier.size(18.dp))
        }
        IconButton(onClick = onDelete, modifier = Modifier.testTag("admin_service_delete_${service.id}")) {
            Icon(Lucide.Trash2, contentDescription = "Delete", tint = ErrorRed, modifier = Modifier.size(18.dp))
        }
    }
}

/** The bordered card of one service or client row in the admin lists. */
@Composable
private fun AdminRowCard(tag: String, content: @Composable RowScope.() -> Unit) {
    // The border modifier uses the same 12 dp radius as the card shape so the outline follows the
    // corners. The row has start padding only, so trailing icon buttons reach the card's right
    // edge.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, DarkBorder, RoundedCornerShape(12.dp))
            .testTag(tag),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = DarkCardBg)
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Add form when [service] is null (the saved item has a blank id, so the repository assigns one),
 * edit form otherwise (the saved item is a copy of [service]). Features are entered separated by
 * commas or new lines.
 */
@Composable
private fun AdminServiceForm(service: ServiceItem?, onCancel: () -> Unit, onSave: (ServiceItem) -> Unit) {
    // The saved item is a copy of this base, so any field without an input here, such as the id,
    // passes through unchanged.
    val base = service ?: ServiceItem()
    // Keyed on the service, so picking another one to edit refills the fields.
    var title by remember(service) { mutableStateOf(base.title) }
    var description by remember(service) { mutableStateOf(base.description) }
    var category by remember(service) { mutableStateOf(base.category) }
    // The add form's price starts empty instead of showing the default. An empty price does not
    // parse, so saving it unchanged keeps base.price.
    var price by remember(service) { mutableStateOf(if (service == null) "" else formatPrice(base.price)) }
    var deliveryDays by remember(service) { mutableStateOf(base.deliveryTimeDays.toString()) }
    // Features are joined with ", " for editing and split again on save, so entries Logo and
    // Hosting show as "Logo, Hosting" and save back as the same two entries. Empty pieces from
    // trailing commas or blank lines are dropped.
    var features by remember(service) { mutableStateOf(base.features.joinToString(", ")) }

    // Only a non-blank title is required. Number fields that do not parse fall back instead of
    // blocking the save: "1,200" is not a Double, so the price stays base.price, and days typed as
    // "abc" keep base.deliveryTimeDays.
    AdminFormCard(
        title = LanguageManager.getString(if (service == null) "add_service" else "edit_service"),
        tagPrefix = "service_form",
        saveEnabled = title.isNotBlank(),
        onCancel = onCancel,
        onSave = {
            onSave(
                base.copy(
                    title = title.trim(),
                    description = description.trim(),
                    category = category.trim(),
                    // Unreadable numbers keep the previous (or default) value.
                    price = price.trim().toDoubleOrNull() ?: base.price,
                    deliveryTimeDays = deliveryDays.trim().toIntOrNull() ?: base.deliveryTimeDays,
                    features = features.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }
                )
            )
        }
    ) {
        AdminFormField(title, { title = it }, "Title", "service_form_title")
        AdminFormField(description, { description = it }, "Description", "service_form_description", singleLine = false)
        AdminFormField(category, { category = it }, "Category", "service_form_category")
        // Decimal and Number keyboards only choose which keyboard opens; the text is still parsed
        // on save.
        AdminFormField(price, { price = it }, "Price", "service_form_price", keyboardType = KeyboardType.Decimal)
        AdminFormField(deliveryDays, { deliveryDays = it }, "Delivery days", "service_form_delivery_days", keyboardType = KeyboardType.Number)
        AdminFormField(features, { features = it }, "Features (comma separated)", "service_form_features", singleLine = false)
    }
}

/**
 * Whole prices drop the decimal part for editing: 1500.0 becomes "1500", while 1499.5 stays
 * "1499.5".
 */
private fun formatPrice(price: Double): String =
    if (price % 1.0 == 0.0) price.toLong().toString() else price.toString()

/** The full-width button that opens a tab's empty form. */
@Composable
private fun AdminAddButton(label: String, icon: ImageVector, tag: String, onClick: () -> Unit) {
    // Serves as item 0 of both the services and clients lists while no form is open.
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
        modifier = Modifier.fillMaxWidth().testTag(tag)
    ) {
        Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(label, color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/**
 * Same layout as the services tab: a form or create button as item 0, then one row per client.
 * clientToEdit is a delegated state here because only this function reads and writes it.
 */
@Composable
private fun AdminClientsTab(
    clients: List<ClientUser>,
    onCreateClient: (String, String, String, String, String, String) -> Unit,
    onUpdateClient: (ClientUser) -> Unit
) {
    var clientToEdit by remember { mutableStateOf<ClientUser?>(null) }
    var showCreateForm by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Restarts with each edit target and scrolls to the form at index 0 when a target is set.
    LaunchedEffect(clientToEdit) {
        if (clientToEdit != null) listState.scrollToItem(0)
    }

    LazyColumn(
        state = listState,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
        modifier = Modifier.fillMaxSize()
    ) {
        item {
            val editing = clientToEdit
            if (showCreateForm || editing != null) {
                // editing is read when this item composes, so the save lambda below knows whether
                // the form creates or updates. On update, the form's clientId value is not used.
                AdminClientForm(
                    client = editing,
                    onCancel = {
                        showCreateForm = false
                        clientToEdit = null
                    },
                    onSave = { clientId, password, name, phone, email, company ->
                        if (editing == null) {
                            onCreateClient(clientId, password, name, phone, email, company)
                        } else {
                            // id, clientId, isAdmin and createdAt stay as they were.
                            onUpdateClient(editing.copy(name = name, phone = phone, email = email, password = password, companyName = company))
                        }
                        showCreateForm = false
                        clientToEdit = null
                    }
                )
            } else {
                AdminAddButton(LanguageManager.getString("create_client"), Lucide.UserPlus, "admin_create_client") { showCreateForm = true }
            }
        }
        // Rows carry no key, so a row is matched by its position when the list changes.
        items(clients) { client ->
            AdminRowCard("admin_client_row_${client.clientId}") {
                Column(modifier = Modifier.weight(1f)) {
                    Text(client.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("ID: ${client.clientId}", color = ElectricBlue, fontSize = 12.sp)
                    // The company line is drawn only when one is set, so rows without it are a
                    // line shorter.
                    if (client.companyName.isNotBlank()) {
                        Text(client.companyName, color = TextSecondaryDark, fontSize = 12.sp)
                    }
                }
                // Setting clientToEdit opens the form at the top, filled from this client, and
                // triggers the scroll effect.
                IconButton(
                    onClick = { clientToEdit = client },
                    modifier = Modifier.testTag("admin_client_edit_${client.clientId}")
                ) {
                    Icon(Lucide.Pencil, contentDescription = "Edit", tint = VibrantBlue, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}

/**
 * Create form when [client] is null, edit form otherwise; the client id can only be entered on
 * create. [onSave] receives (clientId, password, name, phone, email, company), the order of
 * onCreateClient.
 */
@Composable
private fun AdminClientForm(
    client: ClientUser?,
    onCancel: () -> Unit,
    onSave: (String, String, String, String, String, String) -> Unit
) {
    // Each field is remembered per client, so choosing another client refills all six; a null
    // client starts them empty.
    var clientId by remember(client) { mutableStateOf(client?.clientId ?: "") }
    var password by remember(client) { mutableStateOf(client?.password ?: "") }
    var name by remember(client) { mutableStateOf(client?.name ?: "") }
    var phone by remember(client) { mutableStateOf(client?.phone ?: "") }
    var email by remember(client) { mutableStateOf(client?.email ?: "") }
    var company by remember(client) { mutableStateOf(client?.companyName ?: "") }

    AdminFormCard(
        title = LanguageManager.getString(if (client == null) "create_client" else "edit_client"),
        tagPrefix = "client_form",
        saveEnabled = clientId.isNotBlank() && password.isNotBlank(),
        onCancel = onCancel,
        onSave = { onSave(clientId.trim(), password.trim(), name.trim(), phone.trim(), email.trim(), company.trim()) }
    ) {
        if (client == null) {
            AdminFormField(clientId, { clientId = it }, "Client ID", "client_form_client_id")
        }
        // Masked with PasswordVisualTransformation. On edit it is prefilled with the stored
        // password, and saving sends the field's trimmed text whether it changed or not.
        AdminFormField(password, { password = it }, "Password", "client_form_password", isPassword = true)
        AdminFormField(name, { name = it }, "Name", "client_form_name")
        AdminFormField(phone, { phone = it }, "Phone", "client_form_phone", keyboardType = KeyboardType.Phone)
        AdminFormField(email, { email = it }, "Email", "client_form_email", keyboardType = KeyboardType.Email)
        AdminFormField(company, { company = it }, "Company", "client_form_company")
    }
}

/**
 * The inline form frame shared by the service and client forms: title, fields, then cancel and
 * save (tagged <tagPrefix>_cancel and <tagPrefix>_save).
 */
@Composable
private fun AdminFormCard(
    title: String,
    tagPrefix: String,
    saveEnabled: Boolean,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    fields: @Composable () -> Unit
) {
    // Tagged with tagPrefix itself, so the whole form, its cancel button and its save button can
    // all be found from one prefix.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, DarkBorder, RoundedCornerShape(16.dp))
            .testTag(tagPrefix),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = DarkSlateSurface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            // The fields sit in the same Column as the title and buttons, so the 8 dp spacing
            // applies between every field too.
            fields()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                OutlinedButton(
                    onClick = onCancel,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.weight(1f).testTag("${tagPrefix}_cancel")
                ) {
                    Text(LanguageManager.getString("cancel"), color = TextSecondaryDark)
                }
                // Disabled while saveEnabled is false, so onSave does not run while a caller's
                // required fields are blank.
                Button(
                    onClick = onSave,
                    enabled = saveEnabled,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                    modifier = Modifier.weight(1f).testTag("${tagPrefix}_save")
                ) {
                    Icon(Lucide.Save, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(LanguageManager.getString("save_changes"), color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun AdminFormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    tag: String,
    singleLine: Boolean = true,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // Single-line by default; the description and feature fields pass false so a new line can be
    // typed, which the feature split also treats as a separator.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = adminFieldColors(),
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

// The screen always draws the dark palette, so the field colours are fixed to it rather than
// taken from the light or dark colour scheme.
@Composable
private fun adminFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedBorderColor = ElectricBlue,
    unfocusedBorderColor = DarkBorder,
    focusedLabelColor = VibrantBlue,
    unfocusedLabelColor = TextSecondaryDark,
    cursorColor = ElectricBlue
)
