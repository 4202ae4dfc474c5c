/*
 * Hosts the app's whole signed-in and signed-out UI in one composable. It gathers every view-model
 * flow as Compose state, then walks a fixed order: the splash screen, then a forced-update gate,
 * then a Scaffold with a top bar, a bottom navigation bar and a cross-faded content area chosen by
 * the AppNavScreen value in currentScreen. Navigation is only local state changed by callbacks, by
 * the back handler and by an effect that follows currentUser; the view model gets only data
 * actions. Before some screen changes a selection must be stored first, because the checkout and
 * detail branches read those selections.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.Bell
import com.composables.icons.lucide.FileText
import com.composables.icons.lucide.Layers
import com.composables.icons.lucide.LogOut
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldAlert
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Zap
import com.example.ui.screens.AdminDashboardScreen
import com.example.ui.screens.ForceUpdateScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.MyOrdersScreen
import com.example.ui.screens.OrderCheckoutScreen
import com.example.ui.screens.OrderDetailScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ServicesListScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.DarkSlateSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.PitchBlack
import com.example.ui.theme.TextSecondaryDark
import com.example.ui.theme.VibrantBlue
import com.example.utils.AppLanguage
import com.example.utils.LanguageManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Root composable for the app; viewModel is its only source of data and the only place actions are
 * sent. The early returns below come before the effects and the BackHandler, so none of these are
 * set up while the splash or the update screen is showing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainViewModel) {
    // Each collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and
    // any new value recomposes this function.
    val currentUser by viewModel.currentUser.collectAsStateWithLifecycle()
    val services by viewModel.services.collectAsStateWithLifecycle()
    val userOrders by viewModel.userOrders.collectAsStateWithLifecycle()
    val allOrders by viewModel.allOrders.collectAsStateWithLifecycle()
    val clients by viewModel.clients.collectAsStateWithLifecycle()
    // Passed to LoginScreen only; a successful login shows up here through currentUser, not
    // through this state.
    val loginState by viewModel.loginState.collectAsStateWithLifecycle()
    // Besides feeding the checkout form, a Success value in this state is what moves the checkout
    // screen on to the order detail.
    val orderPlacementState by viewModel.orderPlacementState.collectAsStateWithLifecycle()
    // Read by the checkout branch; it must be set by selectServiceForOrder before currentScreen
    // becomes ORDER_CHECKOUT.
    val selectedServiceForOrder by viewModel.selectedServiceForOrder.collectAsStateWithLifecycle()
    // Read by the detail branch; it must be set by selectOrderForDetail before currentScreen
    // becomes ORDER_DETAIL.
    val selectedOrderForDetail by viewModel.selectedOrderForDetail.collectAsStateWithLifecycle()
    // One list serves both the badge count on the bell and the rows of the notifications dialog.
    val inAppNotifications by viewModel.inAppNotifications.collectAsStateWithLifecycle()
    // While true, the update screen replaces everything below, including both bars and back
    // handling.
    val isUpdateRequired by viewModel.isUpdateRequired.collectAsStateWithLifecycle()
    val appVersionInfo by viewModel.appVersionInfo.collectAsStateWithLifecycle()

    // State flags
    var showSplash by rememberSaveable { mutableStateOf(true) }
    // These are saved, so a recreated activity keeps the screen and language and shows no splash.
    var currentScreen by rememberSaveable { mutableStateOf(AppNavScreen.SERVICES) }
    var currentLang by rememberSaveable { mutableStateOf(AppLanguage.BENGALI) } // Default UI language is Bengali

    // Language menu and notifications dialog visibility
    var showLanguageMenu by remember { mutableStateOf(false) }
    // Also plain remember, so the notifications dialog is dismissed when the activity is
    // recreated.
    var showNotifications by remember { mutableStateOf(false) }

    // 1. Splash Overlay mode
    if (showSplash) {
        // The callback clears the saveable flag, so after that the splash does not show again for
        // this saved state.
        SplashScreen {
            showSplash = false
        }
        // Returning here skips every effect and the BackHandler below, so auth routing first runs
        // on the composition right after the splash ends.
        return
    }

    // 2. Force Update Overlay mode (if version check requires it)
    if (isUpdateRequired) {
        // Nothing else is composed while an update is required, so the user cannot reach any
        // screen or bar until isUpdateRequired turns false.
        ForceUpdateScreen(appVersionInfo = appVersionInfo)
        // Keeps this gate ahead of the language sync and the routing effects, the same way as the
        // splash return.
        return
    }

    // Sync Localized context into static object. This runs after composition and redraws nothing,
    // so the bars pass currentLang to getString themselves.
    LaunchedEffect(currentLang) {
        // Keyed on currentLang, so it runs once when first composed past the gates and again after
        // each pick in the language menu.
        LanguageManager.setLanguage(currentLang)
    }

    // Update screen routing depending on authentication status
    LaunchedEffect(currentUser) {
        // Runs each time currentUser changes. For example, a logout from PROFILE makes currentUser
        // null and sends the screen to LOGIN. Because the effect runs after composition, the first
        // frame uses the saved or default screen.
        if (currentUser == null) {
            currentScreen = AppNavScreen.LOGIN
        } else {
            // A signed-in user is moved off LOGIN only. Any other screen, such as a restored
            // PROFILE, is kept as it is.
            if (currentScreen == AppNavScreen.LOGIN) {
                currentScreen = AppNavScreen.SERVICES
            }
        }
    }

    // Add hardware Back Button navigation interception
    BackHandler(enabled = currentScreen != AppNavScreen.SERVICES && currentScreen != AppNavScreen.LOGIN) {
        // Every branch leads to SERVICES, even from ORDER_DETAIL, while the detail screen's own
        // back button goes to MY_ORDERS.
        when (currentScreen) {
            AppNavScreen.ORDER_CHECKOUT, AppNavScreen.ORDER_DETAIL -> currentScreen = AppNavScreen.SERVICES
            AppNavScreen.MY_ORDERS, AppNavScreen.PROFILE, AppNavScreen.ADMIN_PANEL -> {
                currentScreen = AppNavScreen.SERVICES
            }
            else -> currentScreen = AppNavScreen.SERVICES
        }
    }

    // containerColor paints behind both bars. The content Box below applies innerPadding so
    // screens are not drawn under the bars.
    Scaffold(
        containerColor = PitchBlack,
        topBar = {
            // Top bar is shown only for a signed-in user outside the login screen
            if (currentUser != null && currentScreen != AppNavScreen.LOGIN) {
                // Shown for a signed-in user only, because its actions are of no use on the login
                // screen.
                TopAppBar(
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Decorative app mark beside the title, sized the same 22dp as the
                            // other bar icons.
                            Icon(
                                imageVector = Lucide.Zap,
                                contentDescription = "Logo",
                                tint = ElectricBlue,
                                modifier = Modifier.size(22.dp)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // The title passes currentLang directly, so it changes in the same
                            // recomposition as the language pick.
                            Text(
                                text = LanguageManager.getString("app_name", currentLang),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.ExtraBold,
                                color = Color.White,
                                fontSize = 17.sp
                            )
                        }
                    },
                    actions = {
                        // Notifications badge button
                        IconButton(
                            onClick = { showNotifications = true },
                            modifier = Modifier.testTag("notification_bell")
                        ) {
                            // The badge is drawn only when the list is not empty. Its number is
                            // the full list size; for example, three notifications show "3".
                            BadgedBox(
                                badge = {
                                    if (inAppNotifications.isNotEmpty()) {
                                        Badge(containerColor = ErrorRed) {
                                            // The count comes from inAppNotifications.size and is
                                            // never capped, so large counts show in full.
                                            Text(text = inAppNotifications.size.toString(), color = Color.White)
                                        }
                                    }
                                }
                            ) {
                                Icon(
                                    imageVector = Lucide.Bell,
                                    contentDescription = "Notifications",
                                    tint = Color.White,
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                        }

                        // Language switch dropdown
                        Box {
                            // Opens the dropdown. The surrounding Box anchors the DropdownMenu to
                            // this button's position.
                            TextButton(
                                onClick = { showLanguageMenu = true },
                                modifier = Modifier.testTag("language_selector")
                            ) {
                                // Shows the current language's flag and display name, for example
                                // the default BENGALI entry's own pair.
                                Text(
                                    text = "${currentLang.flag} ${currentLang.displayName}",
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }

                            // Expansion follows showLanguageMenu. Tapping outside calls
                            // onDismissRequest, which clears the flag.
                            DropdownMenu(
                                expanded = showLanguageMenu,
                                onDismissRequest = { showLanguageMenu = false },
                                modifier = Modifier.background(DarkSlateSurface)
                            ) {
                                // Lists every AppLanguage entry and marks the current one in blue
                                // bold. A pick sets currentLang, which recomposes the labels and
                                // starts the language sync effect again.
                                AppLanguage.values().forEach { lang ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = "${lang.flag} ${lang.displayName}",
                                                color = if (lang == currentLang) VibrantBlue else Color.White,
                                                fontWeight = if (lang == currentLang) FontWeight.Bold else FontWeight.Normal
                                            )
                                        },
                                        onClick = {
                                            currentLang = lang
                                            showLanguageMenu = false
                                        }
                                    )
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = PitchBlack
                    )
                )
            }
        },
        bottomBar = {
            if (currentUser != null && currentScreen != AppNavScreen.LOGIN && currentScreen != AppNavScreen.ORDER_CHECKOUT) {
                // Hidden when signed out, on LOGIN and on ORDER_CHECKOUT, so checkout can be left
                // only by its own cancel, the back key or a successful placement.
                NavigationBar(
                    containerColor = DarkSlateSurface,
                    contentColor = VibrantBlue
                ) {
                    // Tab 1: Services
                    NavigationBarItem(
                        selected = currentScreen == AppNavScreen.SERVICES,
                        onClick = { currentScreen = AppNavScreen.SERVICES },
                        icon = { Icon(Lucide.FileText, contentDescription = "Services", modifier = Modifier.size(22.dp)) },
                        label = {
                            Text(
                                LanguageManager.getString("services", currentLang),
                                color = if (currentScreen == AppNavScreen.SERVICES) Color.White else TextSecondaryDark
                            )
                        },
                        modifier = Modifier.testTag("nav_services"),
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = ElectricBlue,
                            unselectedIconColor = TextSecondaryDark,
                            unselectedTextColor = TextSecondaryDark
                        )
                    )

                    // Tab 2: My Orders
                    NavigationBarItem(
                        selected = currentScreen == AppNavScreen.MY_ORDERS || currentScreen == AppNavScreen.ORDER_DETAIL,
                        onClick = { currentScreen = AppNavScreen.MY_ORDERS },
                        icon = { Icon(Lucide.Layers, contentDescription = "My Orders", modifier = Modifier.size(22.dp)) },
                        label = {
                            Text(
                                LanguageManager.getString("my_orders", currentLang),
                                color = if (currentScreen == AppNavScreen.MY_ORDERS || currentScreen == AppNavScreen.ORDER_DETAIL) Color.White else TextSecondaryDark
                            )
                        },
                        modifier = Modifier.testTag("nav_orders"),
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = ElectricBlue,
                            unselectedIconColor = TextSecondaryDark,
                            unselectedTextColor = TextSecondaryDark
                        )
                    )

                    // Tab 3: Profile settings
                    NavigationBarItem(
                        selected = currentScreen == AppNavScreen.PROFILE,
                        onClick = { currentScreen = AppNavScreen.PROFILE },
                        icon = { Icon(Lucide.User, contentDescription = "Profile", modifier = Modifier.size(22.dp)) },
                        label = {
                            Text(
                                LanguageManager.getString("profile", currentLang),
                                color = if (currentScreen == AppNavScreen.PROFILE) Color.White else TextSecondaryDark
                            )
                        },
                        modifier = Modifier.testTag("nav_profile"),
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = ElectricBlue,
                            unselectedIconColor = TextSecondaryDark,
                            unselectedTextColor = TextSecondaryDark
                        )
                    )

                    // Gate tab 4: Admin Panel (restricted to Admins)
                    if (currentUser?.isAdmin == true) {
                        // The admin tab appears only when isAdmin is exactly true, so a null user
                        // or a false flag hides it. SERVICES can still reach the panel through
                        // onNavigateToAdmin.
                        NavigationBarItem(
                            selected = currentScreen == AppNavScreen.ADMIN_PANEL,
                            onClick = { currentScreen = AppNavScreen.ADMIN_PANEL },
                            icon = { Icon(Lucide.ShieldAlert, contentDescription = "Admin", modifier = Modifier.size(22.dp)) },
                            label = {
                                Text(
                                    LanguageManager.getString("admin", currentLang),
                                    color = if (currentScreen == AppNavScreen.ADMIN_PANEL) Color.White else TextSecondaryDark
                                )
                            },
                            modifier = Modifier.testTag("nav_admin"),
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = Color.White,
                                selectedTextColor = Color.White,
                                indicatorColor = ElectricBlue,
                                unselectedIconColor = TextSecondaryDark,
                                unselectedTextColor = TextSecondaryDark
                            )
                        )
                    }

                    // Logout control
                    NavigationBarItem(
                        selected = false,
                        onClick = { viewModel.logout() },
                        icon = { Icon(Lucide.LogOut, contentDescription = "Logout", modifier = Modifier.size(22.dp)) },
                        label = { Text(LanguageManager.getString("logout", currentLang), color = ErrorRed) },
                        modifier = Modifier.testTag("nav_logout"),
                        colors = NavigationBarItemDefaults.colors(
                            unselectedIconColor = ErrorRed,
                            unselectedTextColor = ErrorRed
                        )
                    )
                }
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Standard animated screen navigation system
            AnimatedContent(
                targetState = currentScreen,
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                label = "ScreenTransition"
            ) { targetScreen ->
                when (targetScreen) {
                    // Login only forwards credentials and clears errors. The move to SERVICES
                    // comes from the currentUser effect once the view model sets a user.
                    AppNavScreen.LOGIN -> {
                        LoginScreen(
                            loginState = loginState,
                            onLoginAttempt = { clientId, pin -> viewModel.login(clientId, pin) },
                            onResetError = { viewModel.resetLoginError() }
                        )
                    }
                    // onSelectService stores the service before switching screens. Without that
                    // order, the checkout branch would find no selection and fall back to
                    // SERVICES.
                    AppNavScreen.SERVICES -> {
                        ServicesListScreen(
                            services = services,
                            isAdmin = currentUser?.isAdmin == true,
                            onSelectService = { service ->
                                viewModel.selectServiceForOrder(service)
                                currentScreen = AppNavScreen.ORDER_CHECKOUT
                            },
                            onNavigateToAdmin = {
                                currentScreen = AppNavScreen.ADMIN_PANEL
                            }
                        )
                    }
                    // Checkout screen; the top bar stays visible while the bottom bar is hidden.
                    AppNavScreen.ORDER_CHECKOUT -> {
                        // Copied into a local val because a delegated property cannot be smart
                        // cast to non-null.
                        val serviceForOrder = selectedServiceForOrder
                        if (serviceForOrder != null) {
                            // The form is sent through submitOrder. The screen switch waits for
                            // the placement state in the effect below.
                            OrderCheckoutScreen(
                                selectedService = serviceForOrder,
                                currentUser = currentUser,
                                orderPlacementState = orderPlacementState,
                                onCancel = { currentScreen = AppNavScreen.SERVICES },
                                onSubmitOrder = { name, phone, purpose, paymentMethod ->
                                    viewModel.submitOrder(name, phone, purpose, paymentMethod)
                                }
                            )
                            // Checkout gives way to the detail only once the placement succeeds.
                            LaunchedEffect(orderPlacementState) {
                                // Keyed on orderPlacementState, so it checks once on entering
                                // checkout and again on each new state. Loading or error states
                                // leave the user on the form.
                                if (orderPlacementState is UiState.Success) currentScreen = AppNavScreen.ORDER_DETAIL
                            }
                        } else {
                            // With no selected service, the branch writes currentScreen during
                            // composition, and AnimatedContent then fades over to SERVICES.
                            currentScreen = AppNavScreen.SERVICES
                        }
                    }
                    // Lists only userOrders. allOrders is shown on the admin panel.
                    AppNavScreen.MY_ORDERS -> {
                        // Choosing an order stores it through selectOrderForDetail before the
                        // switch, so the detail branch can find it.
                        MyOrdersScreen(
                            orders = userOrders,
                            currentUser = currentUser,
                            onNavigateBack = { currentScreen = AppNavScreen.SERVICES },
                            onSelectOrder = { order ->
                                viewModel.selectOrderForDetail(order)
                                currentScreen = AppNavScreen.ORDER_DETAIL
                            }
                        )
                    }
                    // Reached from MY_ORDERS or after a successful checkout. Either way it shows
                    // whatever selectedOrderForDetail holds.
                    AppNavScreen.ORDER_DETAIL -> {
                        // A local copy again, so the smart cast to non-null works on the delegated
                        // state.
                        val orderDetail = selectedOrderForDetail
                        if (orderDetail != null) {
                            // Back from here returns to MY_ORDERS, unlike the hardware back key,
                            // which goes to SERVICES.
                            OrderDetailScreen(
                                order = orderDetail,
                                onNavigateBack = { currentScreen = AppNavScreen.MY_ORDERS }
                            )
                        } else {
                            // With no selected order, the screen falls back to MY_ORDERS in the
                            // same way the checkout branch falls back to SERVICES.
                            currentScreen = AppNavScreen.MY_ORDERS
                        }
                    }
                    // Profile edits go straight to updateUserProfile. The new values come back
                    // here through currentUser.
                    AppNavScreen.PROFILE -> {
                        // This logout acts like the bottom bar's logout: currentUser turns null
                        // and the routing effect shows LOGIN.
                        ProfileScreen(
                            currentUser = currentUser,
                            onUpdateProfile = { name, phone, email, pass, company ->
                                viewModel.updateUserProfile(name, phone, email, pass, company)
                            },
                            onLogout = { viewModel.logout() }
                        )
                    }
                    // Every admin action is forwarded to the view model by id or by object. The
                    // panel gets new data only through the allOrders, services and clients flows.
                    AppNavScreen.ADMIN_PANEL -> {
                        // The same services list feeds this panel and ServicesListScreen, so
                        // service edits here show on both screens.
                        AdminDashboardScreen(
                            allOrders = allOrders,
                            services = services,
                            clients = clients,
                            onNavigateBack = { currentScreen = AppNavScreen.SERVICES },
                            onAcceptOrder = { orderId -> viewModel.adminAcceptOrder(orderId) },
                            onDeleteOrder = { orderId -> viewModel.adminDeleteOrder(orderId) },
                            onUpdateStatus = { orderId, newStatus, progress, remark ->
                                viewModel.adminUpdateOrderStatus(orderId, newStatus, progress, remark)
                            },
                            onSaveService = { updatedService -> viewModel.adminSaveService(updatedService) },
                            onDeleteService = { serviceId -> viewModel.adminDeleteService(serviceId) },
                            onCreateClient = { cId, pass, name, phone, email, comp ->
                                viewModel.adminCreateClient(cId, pass, name, phone, email, comp)
                            },
                            onUpdateClient = { updatedUser -> viewModel.adminUpdateClient(updatedUser) }
                        )
                    }
                }
            }

            // Render notifications alert dialog box overlay
            if (showNotifications) {
                // Drawn over the content inside the same Box. A dismiss and the Close button both
                // clear showNotifications.
                AlertDialog(
                    onDismissRequest = { showNotifications = false },
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(imageVector = Lucide.Bell, contentDescription = null, tint = VibrantBlue, modifier = Modifier.size(20.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            // This title text is fixed in English and does not go through
                            // LanguageManager.
                            Text(text = "Push Notifications History", fontWeight = FontWeight.ExtraBold, color = Color.White)
                        }
                    },
                    text = {
                        val sdf = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }
                        if (inAppNotifications.isEmpty()) {
                            // Shown instead of the list when inAppNotifications is empty; the
                            // badge is hidden in the same case.
                            Text("No notifications yet.", color = TextSecondaryDark)
                        } else {
                            // heightIn caps the list at 300dp, so a long history scrolls inside
                            // the dialog rather than growing it.
                            LazyColumn(
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                modifier = Modifier.heightIn(max = 300.dp)
                            ) {
                                // Items are keyed by position. In each card, the outer 4dp padding
                                // acts as a margin, then the clip rounds the black background, and
                                // the 10dp inner padding spaces the text.
                                items(inAppNotifications) { notif ->
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(4.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(PitchBlack)
                                            .padding(10.dp)
                                    ) {
                                        // SpaceBetween puts the title at the left edge and the
                                        // time at the right edge.
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.SpaceBetween
                                        ) {
                                            Text(text = notif.title, fontWeight = FontWeight.Black, color = Color.White, fontSize = 13.sp)
                                            // timestamp is read as epoch milliseconds. With the
                                            // remembered "dd MMM, hh:mm a" pattern in a UTC
                                            // default zone, Date(0) shows as 01 Jan, 12:00 AM.
                                            Text(text = sdf.format(Date(notif.timestamp)), color = TextSecondaryDark, fontSize = 10.sp)
                                        }
                                        Spacer(modifier = Modifier.height(2.dp))
                                        // Names the citizen who received the notification, shown
                                        // under the title line.
                                        Text(text = "To: ${notif.citizenName}", color = ElectricBlue, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                        Spacer(modifier = Modifier.height(4.dp))
                                        // The message wraps freely. The 16sp lineHeight keeps
                                        // wrapped lines evenly spaced at the 12sp font size.
                                        Text(text = notif.message, color = TextSecondaryDark, fontSize = 12.sp, lineHeight = 16.sp)
                                    }
                                }
                            }
                        }
                    },
                    confirmButton = {
                        TextButton(onClick = { showNotifications = false }) {
                            // The only button in the dialog, doing the same as a dismiss.
                            Text(text = "Close", color = ElectricBlue, fontWeight = FontWeight.ExtraBold)
                        }
                    },
                    containerColor = DarkSlateSurface
                )
            }
        }
    }
}
