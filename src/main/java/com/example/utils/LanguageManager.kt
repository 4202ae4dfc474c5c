/*
 * Keeps the app's chosen display language and looks up fixed UI labels in that language. The
 * language sits in a state flow, so screens can observe it and redraw when it changes. Labels come
 * from an in-memory table keyed first by label key and then by language. The lookup reads the
 * flow's current value each time it is called. It falls back to English and then to the raw key,
 * so it always returns some text.
 */
package com.example.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LanguageManager {
    /**
     * Bengali is the starting language until setLanguage is called; nothing here saves or restores
     * the choice, so every new process starts in Bengali.
     */
    private val _currentLanguage = MutableStateFlow(AppLanguage.BENGALI)
    /**
     * Read-only view of the same flow, so only setLanguage can change the language. Collectors get
     * the current value at once and then each later change.
     */
    val currentLanguage: StateFlow<AppLanguage> = _currentLanguage.asStateFlow()

    /**
     * Assigning the same language again emits nothing, because a state flow drops values equal to
     * the one it holds. Observers only redraw on a real change.
     */
    fun setLanguage(language: AppLanguage) {
        _currentLanguage.value = language
    }

    /**
     * Fixed table from label key to a per-language map. Every key shown has English, Bengali and
     * Hindi text. A key or language missing here is handled by the fallback in getString, not by
     * an error.
     */
    private val strings = mapOf(
        "app_name" to mapOf(
            AppLanguage.ENGLISH to "Acme Softworks",
            AppLanguage.BENGALI to "অ্যাকমি সফটওয়ার্কস",
            AppLanguage.HINDI to "एक्मी सॉफ्टवर्क्स"
        ),
        "tagline" to mapOf(
            AppLanguage.ENGLISH to "Custom Software & Web Solutions",
            AppLanguage.BENGALI to "কাস্টম সফটওয়্যার ও ওয়েব সমাধান",
            AppLanguage.HINDI to "कस्टम सॉफ्टवेयर और वेब समाधान"
        ),
        "services" to mapOf(
            AppLanguage.ENGLISH to "Services",
            AppLanguage.BENGALI to "সার্ভিসসমূহ",
            AppLanguage.HINDI to "सेवाएं"
        ),
        "my_orders" to mapOf(
            AppLanguage.ENGLISH to "My Orders",
            AppLanguage.BENGALI to "আমার অর্ডার",
            AppLanguage.HINDI to "मेरे ऑर्डर"
        ),
        "admin" to mapOf(
            AppLanguage.ENGLISH to "Admin Panel",
            AppLanguage.BENGALI to "অ্যাডমিন প্যানেল",
            AppLanguage.HINDI to "एडमिन पैनल"
        ),
        "profile" to mapOf(
            AppLanguage.ENGLISH to "Profile",
            AppLanguage.BENGALI to "প্রোফাইল",
            AppLanguage.HINDI to "प्रोफाइल"
        ),
        "notifications" to mapOf(
            AppLanguage.ENGLISH to "Notifications",
            AppLanguage.BENGALI to "বিজ্ঞপ্তি",
            AppLanguage.HINDI to "सूचनाएं"
        ),
        "pending_orders" to mapOf(
            AppLanguage.ENGLISH to "Pending Orders",
            AppLanguage.BENGALI to "পেন্ডিং অর্ডার",
            AppLanguage.HINDI to "लंबित ऑर्डर"
        ),
        "completed_orders" to mapOf(
            AppLanguage.ENGLISH to "Completed Orders",
            AppLanguage.BENGALI to "সম্পন্ন অর্ডার",
            AppLanguage.HINDI to "पूरे किए गए ऑर्डर"
        ),
        "accept" to mapOf(
            AppLanguage.ENGLISH to "ACCEPT ORDER",
            AppLanguage.BENGALI to "অর্ডার গ্রহণ করুন",
            AppLanguage.HINDI to "ऑर्डर स्वीकार करें"
        ),
        "delete" to mapOf(
            AppLanguage.ENGLISH to "DELETE",
            AppLanguage.BENGALI to "মুছে ফেলুন",
            AppLanguage.HINDI to "हटाएं"
        ),
        "update_status" to mapOf(
            AppLanguage.ENGLISH to "Update Progress & Status",
            AppLanguage.BENGALI to "অগ্রগতি ও স্ট্যাটাস আপডেট করুন",
            AppLanguage.HINDI to "प्रगति और स्थिति अपडेट करें"
        ),
        "mark_completed" to mapOf(
            AppLanguage.ENGLISH to "MARK AS COMPLETED",
            AppLanguage.BENGALI to "সম্পন্ন হিসেবে চিহ্নিত করুন",
            AppLanguage.HINDI to "पूर्ण के रूप में चिह्नित करें"
        ),
        "edit_client" to mapOf(
            AppLanguage.ENGLISH to "Edit Client Account",
            AppLanguage.BENGALI to "ক্লায়েন্ট অ্যাকাউন্ট এডিট করুন",
            AppLanguage.HINDI to "क्लाइंट अकाउंट संपादित करें"
        ),
        "edit_service" to mapOf(
            AppLanguage.ENGLISH to "Edit Service Package",
            AppLanguage.BENGALI to "সার্ভিস প্যাকেজ এডিট করুন",
            AppLanguage.HINDI to "सेवा पैकेज संपादित करें"
        ),
        "add_service" to mapOf(
            AppLanguage.ENGLISH to "Add Service",
            AppLanguage.BENGALI to "নতুন সার্ভিস যোগ করুন",
            AppLanguage.HINDI to "नई सेवा जोड़ें"
        ),
        "create_client" to mapOf(
            AppLanguage.ENGLISH to "Create Client",
            AppLanguage.BENGALI to "নতুন ক্লায়েন্ট তৈরি করুন",
            AppLanguage.HINDI to "नया क्लाइंट बनाएं"
        ),
        "save_changes" to mapOf(
            AppLanguage.ENGLISH to "Save Changes",
            AppLanguage.BENGALI to "পরিবর্তন সংরক্ষণ করুন",
            AppLanguage.HINDI to "परिवर्तन सहेजें"
        ),
        "cancel" to mapOf(
            AppLanguage.ENGLISH to "Cancel",
            AppLanguage.BENGALI to "বাতিল",
            AppLanguage.HINDI to "रद्द करें"
        ),
        "contact_dev" to mapOf(
            AppLanguage.ENGLISH to "Contact with Developer",
            AppLanguage.BENGALI to "ডেভেলপারের সাথে কথা বলুন",
            AppLanguage.HINDI to "डेवलपर से संपर्क करें"
        ),
        "logout" to mapOf(
            AppLanguage.ENGLISH to "Logout",
            AppLanguage.BENGALI to "লগআউট",
            AppLanguage.HINDI to "लॉगआउट"
        )
    )

    /**
     * The default language is read when each call is made, so the result reflects the language at
     * that moment but will not update by itself; UI that must follow changes should also observe
     * currentLanguage. The lookup order is the requested language, then English, then the key
     * itself. For example, getString("logout", AppLanguage.HINDI) gives the Hindi label, while
     * getString("unknown_key") returns "unknown_key".
     */
    fun getString(key: String, lang: AppLanguage = _currentLanguage.value): String {
        return strings[key]?.get(lang) ?: strings[key]?.get(AppLanguage.ENGLISH) ?: key
    }
}
