package com.elnedex.filepulse.desktop

// Localized UI strings for the desktop app, the helper that picks a string for the effective
// language, and the device and language labels.
class DesktopI18n {
    companion object {
        /**
         * Keys must equal the English arguments passed to localizedValue exactly, including
         * punctuation. An entry whose key matches no English argument is never read, for example
         * "P2P connection details removed" while no property passes that text.
         */
        private val belarusianSecondary: Map<String, String> = mapOf(
            "Connection code" to "Код падключэння",
            "Copy code" to "Капіяваць код",
            "The P2P connection was interrupted. Check the network and try again." to "P2P-злучэнне было перарвана. Праверце сетку і паспрабуйце яшчэ раз.",
            "The device did not respond in time. Check the network and try again." to "Прылада не адказала своечасова. Праверце сетку і паспрабуйце яшчэ раз.",
            "Cancel transfer" to "Скасаваць перадачу",
            "P2P QR" to "P2P QR",
            "P2P connection details removed" to "Звесткі P2P-падключэння выдалены",
            "P2P connection details are stored encrypted until you remove them" to "Звесткі P2P-падключэння захоўваюцца зашыфраванымі да выдалення",
        )

        /**
         * Kept in step with belarusianSecondary: the same English keys, so both languages cover
         * the same set of strings and fall back on the same ones.
         */
        private val serbianSecondary: Map<String, String> = mapOf(
            "Connection code" to "Код за повезивање",
            "Copy code" to "Копирај код",
            "The P2P connection was interrupted. Check the network and try again." to "P2P веза је прекинута. Проверите мрежу и покушајте поново.",
            "The device did not respond in time. Check the network and try again." to "Уређај није одговорио на време. Проверите мрежу и покушајте поново.",
            "Cancel transfer" to "Откажи пренос",
            "P2P QR" to "P2P QR",
            "P2P connection details removed" to "Подаци о P2P повезивању су уклоњени",
            "P2P connection details are stored encrypted until you remove them" to "Подаци о P2P повезивању чувају се шифровано до уклањања",
        )
    }

    /**
     * Getters, not stored values, so each read reflects the current effectiveLanguage().
     */
    val relayReleases: String get() = localizedValue(
        russian = "Скачать iroh-relay",
        english = "Download iroh-relay",
        spanish = "Descargar iroh-relay",
        portuguese = "Baixar iroh-relay",
        indonesian = "Unduh iroh-relay",
        turkish = "iroh-relay indir",
        hindi = "iroh-relay डाउनलोड करें",
        ukrainian = "Завантажити iroh-relay",
    )
    val relaySource: String get() = localizedValue(
        russian = "Исходный код",
        english = "Source code",
        spanish = "Código fuente",
        portuguese = "Código-fonte",
        indonesian = "Kode sumber",
        turkish = "Kaynak kod",
        hindi = "सोर्स कोड",
        ukrainian = "Вихідний код",
    )
    /**
     * The example URL is the same in every language and only the surrounding sentence is
     * translated.
     */
    val invalidRelayUrl: String get() = localizedValue(
        russian = "Введите корректный HTTPS-адрес, например https://relay.example.com/",
        english = "Enter a valid HTTPS URL, for example https://relay.example.com/",
        spanish = "Introduce una URL HTTPS válida, por ejemplo https://relay.example.com/",
        portuguese = "Digite uma URL HTTPS válida, por exemplo https://relay.example.com/",
        indonesian = "Masukkan URL HTTPS yang valid, misalnya https://relay.example.com/",
        turkish = "Geçerli bir HTTPS adresi girin, örneğin https://relay.example.com/",
        hindi = "सही HTTPS पता डालें, जैसे https://relay.example.com/",
        ukrainian = "Введіть коректну HTTPS-адресу, наприклад https://relay.example.com/",
    )
    val p2pReadyTitle: String get() = localizedValue(
        russian = "P2P-код готов",
        english = "P2P code is ready",
        spanish = "El código P2P está listo",
        portuguese = "O código P2P está pronto",
        indonesian = "Kode P2P siap",
        turkish = "P2P kodu hazır",
        hindi = "P2P कोड तैयार है",
        ukrainian = "P2P-код готовий",
    )
    val p2pSendInstruction: String get() = localizedValue(
        russian = "На другом устройстве откройте «Получить», затем отсканируйте QR-код или вставьте код вручную.",
        english = "On the other device, open Receive, then scan the QR code or paste the code manually.",
        spanish = "En el otro dispositivo, abre Recibir y escanea el código QR o pega el código manualmente.",
        portuguese = "No outro dispositivo, abra Receber e escaneie o QR code ou cole o código manualmente.",
        indonesian = "Di perangkat lain, buka Terima, lalu pindai kode QR atau tempel kode secara manual.",
        turkish = "Diğer cihazda Al bölümünü açın, ardından QR kodunu tarayın veya kodu elle yapıştırın.",
        hindi = "दूसरे डिवाइस पर प्राप्त करें खोलें, फिर QR कोड स्कैन करें या कोड मैन्युअल रूप से चिपकाएँ।",
        ukrainian = "На іншому пристрої відкрийте «Отримати», потім відскануйте QR-код або вставте код вручну.",
    )
    val copyCode: String get() = localizedValue(
        russian = "Копировать код",
        english = "Copy code",
        spanish = "Copiar código",
        portuguese = "Copiar código",
        indonesian = "Salin kode",
        turkish = "Kodu kopyala",
        hindi = "कोड कॉपी करें",
        ukrainian = "Копіювати код",
    )
    val cancelTransfer: String get() = localizedValue(
        russian = "Отменить передачу",
        english = "Cancel transfer",
        spanish = "Cancelar transferencia",
        portuguese = "Cancelar transferência",
        indonesian = "Batalkan transfer",
        turkish = "Aktarımı iptal et",
        hindi = "ट्रांसफ़र रद्द करें",
        ukrainian = "Скасувати передавання",
    )
    val p2pConnectionInterrupted: String get() = localizedValue(
        russian = "P2P-соединение прервано. Проверьте сеть и повторите передачу.",
        english = "The P2P connection was interrupted. Check the network and try again.",
        spanish = "La conexión P2P se interrumpió. Comprueba la red e inténtalo de nuevo.",
        portuguese = "A conexão P2P foi interrompida. Verifique a rede e tente novamente.",
        indonesian = "Koneksi P2P terputus. Periksa jaringan lalu coba lagi.",
        turkish = "P2P bağlantısı kesildi. Ağı kontrol edip yeniden deneyin.",
        hindi = "P2P कनेक्शन टूट गया। नेटवर्क जाँचें और फिर से प्रयास करें।",
        ukrainian = "P2P-з’єднання перервано. Перевірте мережу та повторіть передавання.",
    )
    val p2pConnectionTimedOut: String get() = localizedValue(
        russian = "Устройство слишком долго не отвечало. Проверьте сеть и повторите передачу.",
        english = "The device did not respond in time. Check the network and try again.",
        spanish = "El dispositivo tardó demasiado en responder. Comprueba la red e inténtalo de nuevo.",
        portuguese = "O dispositivo demorou para responder. Verifique a rede e tente novamente.",
        indonesian = "Perangkat terlalu lama tidak merespons. Periksa jaringan lalu coba lagi.",
        turkish = "Cihaz zamanında yanıt vermedi. Ağı kontrol edip yeniden deneyin.",
        hindi = "डिवाइस ने समय पर जवाब नहीं दिया। नेटवर्क जाँचें और फिर से प्रयास करें।",
        ukrainian = "Пристрій надто довго не відповідав. Перевірте мережу та повторіть передавання.",
    )

    // Belarusian and Serbian fall back to the English text when no translation is mapped.
    private fun localizedValue(
        russian: String,
        english: String,
        spanish: String,
        portuguese: String,
        indonesian: String,
        turkish: String,
        hindi: String,
        ukrainian: String,
    ): String = when (effectiveLanguage()) {
        // Any language not listed here, including AUTO if effectiveLanguage() ever returns it,
        // falls to the else branch and gets English.
        DesktopLanguage.RUSSIAN -> russian
        DesktopLanguage.SPANISH -> spanish
        DesktopLanguage.PORTUGUESE -> portuguese
        DesktopLanguage.INDONESIAN -> indonesian
        DesktopLanguage.TURKISH -> turkish
        DesktopLanguage.HINDI -> hindi
        DesktopLanguage.UKRAINIAN -> ukrainian
        // The map is keyed by the English text, not by a property name, so a Belarusian entry
        // applies only while its key matches the English argument character for character.
        // Rewording the English side without updating the key silently shows English to Belarusian
        // users.
        DesktopLanguage.BELARUSIAN -> belarusianSecondary[english] ?: english
        // Same lookup as Belarusian, keyed by the exact English string. Strings with no Serbian
        // entry, such as the relay labels, always fall through to English.
        DesktopLanguage.SERBIAN -> serbianSecondary[english] ?: english
        else -> english
    }

    /**
     * effectiveLanguage() is called on every access, so a language change shows up on the next
     * read without recreating this object.
     */
    fun deviceType(type: String): String = when (effectiveLanguage()) {
        DesktopLanguage.RUSSIAN -> listOf("Телефон", "Планшет", "Телевизор", "Компьютер", "Устройство")
        DesktopLanguage.SPANISH -> listOf("Teléfono", "Tableta", "Televisor", "Computadora", "Dispositivo")
        DesktopLanguage.PORTUGUESE -> listOf("Celular", "Tablet", "Televisor", "Computador", "Dispositivo")
        DesktopLanguage.INDONESIAN -> listOf("Ponsel", "Tablet", "Televisi", "Komputer", "Perangkat")
        DesktopLanguage.TURKISH -> listOf("Telefon", "Tablet", "Televizyon", "Bilgisayar", "Cihaz")
        DesktopLanguage.HINDI -> listOf("फ़ोन", "टैबलेट", "टीवी", "कंप्यूटर", "डिवाइस")
        DesktopLanguage.UKRAINIAN -> listOf("Телефон", "Планшет", "Телевізор", "Комп’ютер", "Пристрій")
        DesktopLanguage.BELARUSIAN -> listOf("Тэлефон", "Планшэт", "Тэлевізар", "Камп'ютар", "Прылада")
        DesktopLanguage.SERBIAN -> listOf("Телефон", "Таблет", "Телевизор", "Рачунар", "Уређај")
        else -> listOf("Phone", "Tablet", "TV", "Computer", "Device")
    }.let { names ->
        when (type) {
            "phone" -> names[0]
            "tablet" -> names[1]
            "tv" -> names[2]
            "computer" -> names[3]
            else -> names[4]
        }
    }

    /**
     * Only AUTO is translated here, into the effective language. Every other language is shown by
     * its own displayName, which does not depend on the current UI language.
     */
    fun languageName(value: DesktopLanguage): String = if (value == DesktopLanguage.AUTO) {
        when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Системный язык"
            DesktopLanguage.SPANISH -> "Idioma del sistema"
            DesktopLanguage.PORTUGUESE -> "Idioma do sistema"
            DesktopLanguage.INDONESIAN -> "Bahasa sistem"
            DesktopLanguage.TURKISH -> "Sistem dili"
            DesktopLanguage.HINDI -> "सिस्टम भाषा"
            DesktopLanguage.UKRAINIAN -> "Системна мова"
            DesktopLanguage.BELARUSIAN -> "Сістэмная мова"
            DesktopLanguage.SERBIAN -> "Системски језик"
            else -> "System language"
        }
    } else value.displayName

    /**
     * Spelled out per language instead of going through localizedValue, so Belarusian and Serbian
     * get their text directly. The values match the "Connection code" entries in the secondary
     * maps, and both places have to change together.
     */
    val p2pCodeTitle: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Код подключения"
            DesktopLanguage.SPANISH -> "Código de conexión"
            DesktopLanguage.PORTUGUESE -> "Código de conexão"
            DesktopLanguage.INDONESIAN -> "Kode koneksi"
            DesktopLanguage.TURKISH -> "Bağlantı kodu"
            DesktopLanguage.HINDI -> "कनेक्शन कोड"
            DesktopLanguage.UKRAINIAN -> "Код підключення"
            DesktopLanguage.BELARUSIAN -> "Код падключэння"
            DesktopLanguage.SERBIAN -> "Код за повезивање"
            else -> "Connection code"
        }

}
