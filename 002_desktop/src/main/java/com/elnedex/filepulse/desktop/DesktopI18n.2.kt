package com.elnedex.filepulse.desktop

/**
 * The language is read through a lambda on every access, so a change of setting shows up on the
 * next read without rebuilding this object.
 */
class DesktopI18n(private val language: () -> DesktopLanguage) {

    /**
     * Each property uses a getter, so the text is picked again on every read. Storing these in
     * plain vals would fix them to the language in effect at construction.
     */
    val sendViaP2p:String
        get() = localizedValue(
            russian = "Отправить через P2P",
            english = "Send via P2P",
            spanish = "Enviar por P2P",
            portuguese = "Enviar via P2P",
            indonesian = "Kirim melalui P2P",
            turkish = "P2P ile gönder",
            hindi = "P2P से भेजें",
            ukrainian = "Надіслати через P2P",
        )

    val sendViaTorrent:String
        get() = localizedValue(
            russian = "Через BitTorrent",
            english = "Via BitTorrent",
            spanish = "Por BitTorrent",
            portuguese = "Via BitTorrent",
            indonesian = "Melalui BitTorrent",
            turkish = "BitTorrent ile",
            hindi = "BitTorrent से",
            ukrainian = "Через BitTorrent",
        )

    /**
     * This uses its own when instead of localizedValue because it needs the count inside the text.
     * It also names BELARUSIAN and SERBIAN, which localizedValue's parameters do not.
     */
    fun selectedFilesCount(count:Int):String =
        when (effectiveLanguage()) {
            // The count is inserted as-is, with no plural forms. The "label: number" layout reads
            // correctly for any value, for example "Files selected: 1" and "Files selected: 0".
            DesktopLanguage.RUSSIAN -> "Выбрано файлов: $count"
            DesktopLanguage.SPANISH -> "Archivos seleccionados: $count"
            DesktopLanguage.PORTUGUESE -> "Arquivos selecionados: $count"
            DesktopLanguage.INDONESIAN -> "File dipilih: $count"
            DesktopLanguage.TURKISH -> "Seçilen dosya: $count"
            DesktopLanguage.HINDI -> "चुनी गई फ़ाइलें: $count"
            DesktopLanguage.UKRAINIAN -> "Вибрано файлів: $count"
            DesktopLanguage.BELARUSIAN -> "Выбрана файлаў: $count"
            DesktopLanguage.SERBIAN -> "Изабрано датотека: $count"
            else -> "Files selected: $count"
        }

    val torrentReadyTitle:String
        get() = localizedValue(
            russian = "BitTorrent-код готов",
            english = "BitTorrent code is ready",
            spanish = "El código BitTorrent está listo",
            portuguese = "O código BitTorrent está pronto",
            indonesian = "Kode BitTorrent siap",
            turkish = "BitTorrent kodu hazır",
            hindi = "BitTorrent कोड तैयार है",
            ukrainian = "BitTorrent-код готовий",
        )

    /**
     * Every translation carries the same two instructions: where to paste the code, and that
     * participant IPs are visible to the public network so seeding should stop after receipt. Keep
     * both when editing any language.
     */
    val torrentPrivacyWarning:String
        get() = localizedValue(
            russian = "Вставьте этот код в FilePulse на принимающем устройстве. IP-адреса участников видны публичной BitTorrent-сети; остановите раздачу после получения.",
            english = "Paste this code into FilePulse on the receiving device. Participant IP addresses are visible to the public BitTorrent network; stop seeding after receipt.",
            spanish = "Pega este código en FilePulse en el dispositivo receptor. Las IP son visibles para la red pública de BitTorrent; detén la distribución al terminar.",
            portuguese = "Cole este código no FilePulse do dispositivo receptor. Os IPs ficam visíveis na rede BitTorrent pública; pare de semear após o recebimento.",
            indonesian = "Tempel kode ini di FilePulse pada perangkat penerima. Alamat IP terlihat oleh jaringan BitTorrent publik; hentikan seeding setelah selesai.",
            turkish = "Bu kodu alıcı cihazdaki FilePulse'a yapıştırın. IP adresleri genel BitTorrent ağına görünür; alım sonrası paylaşımı durdurun.",
            hindi = "यह कोड प्राप्तकर्ता डिवाइस के FilePulse में चिपकाएँ। IP पते सार्वजनिक BitTorrent नेटवर्क को दिखते हैं; प्राप्ति के बाद सीडिंग रोकें।",
            ukrainian = "Вставте цей код у FilePulse на пристрої-одержувачі. IP-адреси видимі публічній мережі BitTorrent; зупиніть роздавання після отримання.",
        )

    /**
     * Several languages keep "relay" untranslated on purpose, matching the term used in the other
     * relay strings below.
     */
    val relaySettingsTitle:String
        get() = localizedValue(
            russian = "P2P relay",
            english = "P2P relay",
            spanish = "Relay P2P",
            portuguese = "Relay P2P",
            indonesian = "Relay P2P",
            turkish = "P2P relay",
            hindi = "P2P रिले",
            ukrainian = "P2P relay",
        )

    val relaySettingsDescription:String
        get() = localizedValue(
            russian = "Публичный сервер подходит для тестов; собственный — для стабильной передачи через интернет.",
            english = "The public server is suitable for testing; a custom relay is recommended for reliable internet transfers.",
            spanish = "El servidor público sirve para pruebas; usa uno propio para transferencias fiables por Internet.",
            portuguese = "O servidor público serve para testes; use um relay próprio para transferências confiáveis pela Internet.",
            indonesian = "Server publik cocok untuk pengujian; gunakan relay sendiri agar transfer internet lebih andal.",
            turkish = "Genel sunucu test içindir; güvenilir internet aktarımı için kendi relay sunucunuzu kullanın.",
            hindi = "सार्वजनिक सर्वर परीक्षण के लिए है; विश्वसनीय इंटरनेट ट्रांसफ़र के लिए अपना रिले उपयोग करें।",
            ukrainian = "Публічний сервер підходить для тестів; власний — для стабільного передавання через інтернет.",
        )

    val publicRelay:String
        get() = localizedValue(
            russian = "Публичный relay",
            english = "Public relay",
            spanish = "Relay público",
            portuguese = "Relay público",
            indonesian = "Relay publik",
            turkish = "Genel relay",
            hindi = "सार्वजनिक रिले",
            ukrainian = "Публічний relay",
        )

    val customRelay:String
        get() = localizedValue(
            russian = "Свой relay",
            english = "Custom relay",
            spanish = "Relay propio",
            portuguese = "Relay próprio",
            indonesian = "Relay sendiri",
            turkish = "Özel relay",
            hindi = "अपना रिले",
            ukrainian = "Власний relay",
        )

    val customRelayUrl:String
        get() = localizedValue(
            russian = "Адрес собственного relay",
            english = "Custom relay address",
            spanish = "Dirección del relay propio",
            portuguese = "Endereço do relay próprio",
            indonesian = "Alamat relay sendiri",
            turkish = "Özel relay adresi",
            hindi = "अपने रिले का पता",
            ukrainian = "Адреса власного relay",
        )

    /**
     * This returns the same placeholder for every language because it is a URL format hint, not
     * prose. It uses a reserved example domain with an https scheme and a trailing slash to show
     * the expected address shape.
     */
    val relayUrlExample:String
        get() = "https://relay.example.com/"

    /**
     * The Hindi text keeps "relay" in Latin script, unlike the other Hindi relay strings, which
     * use "रिले".
     */
    val relayHelp:String
        get() = localizedValue(
            russian = "Как подключить свой relay?",
            english = "How do I connect my own relay?",
            spanish = "¿Cómo conecto mi propio relay?",
            portuguese = "Como conectar meu próprio relay?",
            indonesian = "Bagaimana menghubungkan relay sendiri?",
            turkish = "Kendi relay sunucumu nasıl bağlarım?",
            hindi = "अपना relay कैसे जोड़ें?",
            ukrainian = "Як підключити власний relay?",
        )

}
