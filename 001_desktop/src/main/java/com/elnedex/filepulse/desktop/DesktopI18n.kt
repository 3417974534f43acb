package com.elnedex.filepulse.desktop

import java.util.Locale

/**
 * Central source of the desktop UI strings. Every lookup is resolved at the moment it is called
 * from language or the system locale, so there is no cached state to keep in sync.
 */
object DesktopI18n {
    /**
     * The user's choice; AUTO means follow the system locale. It is a plain mutable var with no
     * synchronization, so reads from another thread may see a stale value. Every string getter in
     * this object goes through effectiveLanguage(), so changing this value changes all text
     * returned afterwards.
     */
    var language = DesktopLanguage.AUTO

    /**
     * Rebuilt on every read, because this is a getter and not a stored value. That lets a change
     * to language or to the system locale show up on the next read without invalidating any cache.
     * The cost is a fresh DesktopCopy per access, so callers that read many fields in one pass may
     * want to hold the result in a local. ENGLISH reaches the else branch together with any
     * language that has no table of its own.
     */
    val copy: DesktopCopy get() = when (effectiveLanguage()) {
        DesktopLanguage.RUSSIAN -> DesktopCopy(
            settings = "Настройки", readyToTransfer = "Готов к передаче", fileTransferTitle = "Передача файлов",
            chooseActionDescription = "Выберите действие — способ подключения FilePulse определит автоматически.",
            send = "Отправить", receive = "Получить", selectFilesTitle = "1. Выберите файлы",
            selectFilesDescription = "Можно выбрать несколько файлов или целую папку", selectDeviceTitle = "2. Выберите устройство",
            selectDeviceDescription = "Активные устройства FilePulse в этой сети", refresh = "Обновить",
            dropFilesOrFolders = "Перетащите сюда файлы или папки", selectFiles = "Выбрать файлы", selectFolder = "Выбрать папку", clear = "Очистить",
            searchingDevices = "Поиск телефонов, компьютеров и ТВ…", localNetworkOrSecureP2p = "Локальная сеть или защищённый P2P — автоматически",
            readyToReceive = "Готово к приёму", readyToReceiveDescription = "Этот компьютер виден устройствам FilePulse в локальной сети. Выберите его на телефоне или другом компьютере.",
            changeFolder = "Изменить папку", otherConnectionMethod = "Другой способ подключения",
            hideP2pCode = "Скрыть P2P-код", settingsTitle = "Настройки FilePulse", settingsDescription = "Основные параметры приёма и интерфейса.",
            receivedFilesFolder = "Папка полученных файлов", minimizeToTray = "Сворачивать FilePulse в системный трей", theme = "Тема",
            system = "Системная", dark = "Тёмная", light = "Светлая", language = "Язык", done = "Готово", sendAction = "Отправить",
            onlineSummary = "в сети", openFilePulseOnAnotherDevice = "Откройте FilePulse на другом устройстве",
            selectFilesOrFolderFirst = "Сначала выберите файлы или папку"
        )
        DesktopLanguage.SPANISH -> DesktopCopy(
            settings = "Configuración", readyToTransfer = "Listo para transferir", fileTransferTitle = "Transferencia de archivos",
            chooseActionDescription = "Elige una acción; FilePulse seleccionará la conexión automáticamente.",
            send = "Enviar", receive = "Recibir", selectFilesTitle = "1. Selecciona archivos",
            selectFilesDescription = "Puedes elegir varios archivos o una carpeta completa", selectDeviceTitle = "2. Selecciona un dispositivo",
            selectDeviceDescription = "Dispositivos FilePulse activos en esta red", refresh = "Actualizar",
            dropFilesOrFolders = "Arrastra archivos o carpetas aquí", selectFiles = "Seleccionar archivos", selectFolder = "Seleccionar carpeta", clear = "Limpiar",
            searchingDevices = "Buscando teléfonos, computadoras y TV…", localNetworkOrSecureP2p = "Red local o P2P seguro — automático",
            readyToReceive = "Listo para recibir", readyToReceiveDescription = "Esta computadora está visible para los dispositivos FilePulse en la red local. Selecciónala en tu teléfono u otra computadora.",
            changeFolder = "Cambiar carpeta", otherConnectionMethod = "Otra forma de conexión",
            hideP2pCode = "Ocultar código P2P", settingsTitle = "Configuración de FilePulse", settingsDescription = "Opciones principales de recepción e interfaz.",
            receivedFilesFolder = "Carpeta de archivos recibidos", minimizeToTray = "Minimizar FilePulse a la bandeja", theme = "Tema",
            system = "Sistema", dark = "Oscuro", light = "Claro", language = "Idioma", done = "Listo", sendAction = "Enviar",
            onlineSummary = "en línea", openFilePulseOnAnotherDevice = "Abre FilePulse en otro dispositivo",
            selectFilesOrFolderFirst = "Primero selecciona archivos o una carpeta"
        )
        DesktopLanguage.PORTUGUESE -> DesktopCopy(
            settings = "Configurações", readyToTransfer = "Pronto para transferir", fileTransferTitle = "Transferência de arquivos",
            chooseActionDescription = "Escolha uma ação — o FilePulse selecionará a conexão automaticamente.",
            send = "Enviar", receive = "Receber", selectFilesTitle = "1. Selecione os arquivos",
            selectFilesDescription = "Você pode escolher vários arquivos ou uma pasta inteira", selectDeviceTitle = "2. Selecione um dispositivo",
            selectDeviceDescription = "Dispositivos FilePulse ativos nesta rede", refresh = "Atualizar",
            dropFilesOrFolders = "Arraste arquivos ou pastas aqui", selectFiles = "Selecionar arquivos", selectFolder = "Selecionar pasta", clear = "Limpar",
            searchingDevices = "Procurando celulares, computadores e TVs…", localNetworkOrSecureP2p = "Rede local ou P2P seguro — automático",
            readyToReceive = "Pronto para receber", readyToReceiveDescription = "Este computador está visível para dispositivos FilePulse na rede local. Selecione-o no celular ou em outro computador.",
            changeFolder = "Alterar pasta", otherConnectionMethod = "Outra forma de conexão",
            hideP2pCode = "Ocultar código P2P", settingsTitle = "Configurações do FilePulse", settingsDescription = "Principais opções de recebimento e interface.",
            receivedFilesFolder = "Pasta de arquivos recebidos", minimizeToTray = "Minimizar o FilePulse para a bandeja", theme = "Tema",
            system = "Sistema", dark = "Escuro", light = "Claro", language = "Idioma", done = "Concluído", sendAction = "Enviar",
            onlineSummary = "online", openFilePulseOnAnotherDevice = "Abra o FilePulse em outro dispositivo",
            selectFilesOrFolderFirst = "Primeiro selecione arquivos ou uma pasta"
        )
        DesktopLanguage.INDONESIAN -> DesktopCopy(
            settings = "Pengaturan", readyToTransfer = "Siap mentransfer", fileTransferTitle = "Transfer file",
            chooseActionDescription = "Pilih tindakan — FilePulse akan memilih koneksi secara otomatis.",
            send = "Kirim", receive = "Terima", selectFilesTitle = "1. Pilih file",
            selectFilesDescription = "Anda dapat memilih beberapa file atau seluruh folder", selectDeviceTitle = "2. Pilih perangkat",
            selectDeviceDescription = "Perangkat FilePulse aktif di jaringan ini", refresh = "Segarkan",
            dropFilesOrFolders = "Tarik file atau folder ke sini", selectFiles = "Pilih file", selectFolder = "Pilih folder", clear = "Bersihkan",
            searchingDevices = "Mencari ponsel, komputer, dan TV…", localNetworkOrSecureP2p = "Jaringan lokal atau P2P aman — otomatis",
            readyToReceive = "Siap menerima", readyToReceiveDescription = "Komputer ini terlihat oleh perangkat FilePulse di jaringan lokal. Pilih komputer ini di ponsel atau komputer lain.",
            changeFolder = "Ubah folder", otherConnectionMethod = "Cara koneksi lain",
            hideP2pCode = "Sembunyikan kode P2P", settingsTitle = "Pengaturan FilePulse", settingsDescription = "Pengaturan utama penerimaan dan antarmuka.",
            receivedFilesFolder = "Folder file yang diterima", minimizeToTray = "Minimalkan FilePulse ke baki sistem", theme = "Tema",
            system = "Sistem", dark = "Gelap", light = "Terang", language = "Bahasa", done = "Selesai", sendAction = "Kirim",
            onlineSummary = "online", openFilePulseOnAnotherDevice = "Buka FilePulse di perangkat lain",
            selectFilesOrFolderFirst = "Pilih file atau folder terlebih dahulu"
        )
        DesktopLanguage.TURKISH -> DesktopCopy(
            settings = "Ayarlar", readyToTransfer = "Aktarıma hazır", fileTransferTitle = "Dosya aktarımı",
            chooseActionDescription = "Bir işlem seçin — FilePulse bağlantıyı otomatik olarak belirler.",
            send = "Gönder", receive = "Al", selectFilesTitle = "1. Dosyaları seçin",
            selectFilesDescription = "Birden fazla dosya veya tam bir klasör seçebilirsiniz", selectDeviceTitle = "2. Bir cihaz seçin",
            selectDeviceDescription = "Bu ağdaki etkin FilePulse cihazları", refresh = "Yenile",
            dropFilesOrFolders = "Dosya veya klasörleri buraya sürükleyin", selectFiles = "Dosya seç", selectFolder = "Klasör seç", clear = "Temizle",
            searchingDevices = "Telefonlar, bilgisayarlar ve TV'ler aranıyor…", localNetworkOrSecureP2p = "Yerel ağ veya güvenli P2P — otomatik",
            readyToReceive = "Almaya hazır", readyToReceiveDescription = "Bu bilgisayar yerel ağdaki FilePulse cihazları tarafından görülebilir. Telefonunuzda veya başka bir bilgisayarda seçin.",
            changeFolder = "Klasörü değiştir", otherConnectionMethod = "Başka bağlantı yöntemi",
            hideP2pCode = "P2P kodunu gizle", settingsTitle = "FilePulse ayarları", settingsDescription = "Temel alma ve arayüz seçenekleri.",
            receivedFilesFolder = "Alınan dosyalar klasörü", minimizeToTray = "FilePulse'ı sistem tepsisine küçült", theme = "Tema",
            system = "Sistem", dark = "Koyu", light = "Açık", language = "Dil", done = "Bitti", sendAction = "Gönder",
            onlineSummary = "çevrimiçi", openFilePulseOnAnotherDevice = "FilePulse'ı başka bir cihazda açın",
            selectFilesOrFolderFirst = "Önce dosya veya klasör seçin"
        )
        DesktopLanguage.HINDI -> DesktopCopy(
            settings = "सेटिंग", readyToTransfer = "ट्रांसफ़र के लिए तैयार", fileTransferTitle = "फ़ाइल ट्रांसफ़र",
            chooseActionDescription = "कोई क्रिया चुनें — FilePulse कनेक्शन अपने आप चुनेगा।",
            send = "भेजें", receive = "प्राप्त करें", selectFilesTitle = "1. फ़ाइलें चुनें",
            selectFilesDescription = "आप कई फ़ाइलें या पूरा फ़ोल्डर चुन सकते हैं", selectDeviceTitle = "2. डिवाइस चुनें",
            selectDeviceDescription = "इस नेटवर्क पर सक्रिय FilePulse डिवाइस", refresh = "रीफ़्रेश",
            dropFilesOrFolders = "फ़ाइलें या फ़ोल्डर यहाँ खींचें", selectFiles = "फ़ाइलें चुनें", selectFolder = "फ़ोल्डर चुनें", clear = "साफ़ करें",
            searchingDevices = "फ़ोन, कंप्यूटर और टीवी खोजे जा रहे हैं…", localNetworkOrSecureP2p = "स्थानीय नेटवर्क या सुरक्षित P2P — स्वचालित",
            readyToReceive = "प्राप्त करने के लिए तैयार", readyToReceiveDescription = "यह कंप्यूटर स्थानीय नेटवर्क के FilePulse डिवाइसों को दिखाई देता है। इसे फ़ोन या दूसरे कंप्यूटर पर चुनें।",
            changeFolder = "फ़ोल्डर बदलें", otherConnectionMethod = "कनेक्शन का दूसरा तरीका",
            hideP2pCode = "P2P कोड छिपाएँ", settingsTitle = "FilePulse सेटिंग", settingsDescription = "प्राप्ति और इंटरफ़ेस के मुख्य विकल्प।",
            receivedFilesFolder = "प्राप्त फ़ाइलों का फ़ोल्डर", minimizeToTray = "FilePulse को सिस्टम ट्रे में छोटा करें", theme = "थीम",
            system = "सिस्टम", dark = "गहरी", light = "हल्की", language = "भाषा", done = "हो गया", sendAction = "भेजें",
            onlineSummary = "ऑनलाइन", openFilePulseOnAnotherDevice = "दूसरे डिवाइस पर FilePulse खोलें",
            selectFilesOrFolderFirst = "पहले फ़ाइलें या फ़ोल्डर चुनें"
        )
        DesktopLanguage.UKRAINIAN -> DesktopCopy(
            settings = "Налаштування", readyToTransfer = "Готовий до передавання", fileTransferTitle = "Передавання файлів",
            chooseActionDescription = "Виберіть дію — FilePulse автоматично визначить спосіб підключення.",
            send = "Надіслати", receive = "Отримати", selectFilesTitle = "1. Виберіть файли",
            selectFilesDescription = "Можна вибрати кілька файлів або цілу папку", selectDeviceTitle = "2. Виберіть пристрій",
            selectDeviceDescription = "Активні пристрої FilePulse у цій мережі", refresh = "Оновити",
            dropFilesOrFolders = "Перетягніть сюди файли або папки", selectFiles = "Вибрати файли", selectFolder = "Вибрати папку", clear = "Очистити",
            searchingDevices = "Пошук телефонів, комп’ютерів і телевізорів…", localNetworkOrSecureP2p = "Локальна мережа або захищений P2P — автоматично",
            readyToReceive = "Готовий до отримання", readyToReceiveDescription = "Цей комп’ютер видимий пристроям FilePulse у локальній мережі. Виберіть його на телефоні або іншому комп’ютері.",
            changeFolder = "Змінити папку", otherConnectionMethod = "Інший спосіб підключення",
            hideP2pCode = "Приховати P2P-код", settingsTitle = "Налаштування FilePulse", settingsDescription = "Основні параметри отримання та інтерфейсу.",
            receivedFilesFolder = "Папка отриманих файлів", minimizeToTray = "Згортати FilePulse до системного трея", theme = "Тема",
            system = "Системна", dark = "Темна", light = "Світла", language = "Мова", done = "Готово", sendAction = "Надіслати",
            onlineSummary = "у мережі", openFilePulseOnAnotherDevice = "Відкрийте FilePulse на іншому пристрої",
            selectFilesOrFolderFirst = "Спочатку виберіть файли або папку"
        )
        else -> DesktopCopy(
            settings = "Settings", readyToTransfer = "Ready to transfer", fileTransferTitle = "File transfer",
            chooseActionDescription = "Choose an action — FilePulse will select the connection automatically.",
            send = "Send", receive = "Receive", selectFilesTitle = "1. Select files",
            selectFilesDescription = "You can choose multiple files or an entire folder", selectDeviceTitle = "2. Select a device",
            selectDeviceDescription = "Active FilePulse devices on this network", refresh = "Refresh",
            dropFilesOrFolders = "Drop files or folders here", selectFiles = "Select files", selectFolder = "Select folder", clear = "Clear",
            searchingDevices = "Searching for phones, computers, and TVs…", localNetworkOrSecureP2p = "Local network or secure P2P — automatic",
            readyToReceive = "Ready to receive", readyToReceiveDescription = "This computer is visible to FilePulse devices on the local network. Select it on your phone or another computer.",
            changeFolder = "Change folder", otherConnectionMethod = "Another connection method",
            hideP2pCode = "Hide P2P code", settingsTitle = "FilePulse settings", settingsDescription = "Main receiving and interface options.",
            receivedFilesFolder = "Received files folder", minimizeToTray = "Minimize FilePulse to the system tray", theme = "Theme",
            system = "System", dark = "Dark", light = "Light", language = "Language", done = "Done", sendAction = "Send",
            onlineSummary = "online", openFilePulseOnAnotherDevice = "Open FilePulse on another device",
            selectFilesOrFolderFirst = "Select files or a folder first"
        )
    }

    /**
     * When-based tables like this one list languages in the same order as the DesktopCopy table;
     * ENGLISH and any language without its own entry use the else text.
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
            else -> "Connection code"
        }

    val p2pCodeHint: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Вставьте одноразовый код защищённого P2P-подключения."
            DesktopLanguage.SPANISH -> "Pega el código de conexión P2P segura de un solo uso."
            DesktopLanguage.PORTUGUESE -> "Cole o código único da conexão P2P segura."
            DesktopLanguage.INDONESIAN -> "Tempel kode sekali pakai untuk koneksi P2P aman."
            DesktopLanguage.TURKISH -> "Güvenli P2P bağlantısı için tek kullanımlık kodu yapıştırın."
            DesktopLanguage.HINDI -> "सुरक्षित P2P कनेक्शन का एक बार उपयोग होने वाला कोड चिपकाएँ।"
            DesktopLanguage.UKRAINIAN -> "Вставте одноразовий код захищеного P2P-підключення."
            else -> "Paste the one-time secure P2P connection code."
        }

    val openFolderAfterReceive: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Открывать папку после получения"
            DesktopLanguage.SPANISH -> "Abrir la carpeta después de recibir"
            DesktopLanguage.PORTUGUESE -> "Abrir a pasta após receber"
            DesktopLanguage.INDONESIAN -> "Buka folder setelah menerima"
            DesktopLanguage.TURKISH -> "Alımdan sonra klasörü aç"
            DesktopLanguage.HINDI -> "प्राप्ति के बाद फ़ोल्डर खोलें"
            DesktopLanguage.UKRAINIAN -> "Відкривати папку після отримання"
            else -> "Open folder after receiving"
        }

    val startWithWindows: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Запускать вместе с Windows"
            DesktopLanguage.SPANISH -> "Iniciar con Windows"
            DesktopLanguage.PORTUGUESE -> "Iniciar com o Windows"
            DesktopLanguage.INDONESIAN -> "Mulai bersama Windows"
            DesktopLanguage.TURKISH -> "Windows ile birlikte başlat"
            DesktopLanguage.HINDI -> "Windows के साथ शुरू करें"
            DesktopLanguage.UKRAINIAN -> "Запускати разом із Windows"
            else -> "Start with Windows"
        }

    val transferNotifications: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Уведомлять о завершении передачи"
            DesktopLanguage.SPANISH -> "Notificar al completar una transferencia"
            DesktopLanguage.PORTUGUESE -> "Notificar ao concluir uma transferência"
            DesktopLanguage.INDONESIAN -> "Beri tahu saat transfer selesai"
            DesktopLanguage.TURKISH -> "Aktarım tamamlandığında bildir"
            DesktopLanguage.HINDI -> "ट्रांसफ़र पूरा होने पर सूचना दें"
            DesktopLanguage.UKRAINIAN -> "Сповіщати про завершення передавання"
            else -> "Notify when a transfer completes"
        }

    /**
     * Only Russian and Ukrainian have their own wording; Spanish, Portuguese, Indonesian, Turkish
     * and Hindi users get the English text.
     */
    val startupUnavailable: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Автозапуск доступен только в собранном Windows-приложении"
            DesktopLanguage.UKRAINIAN -> "Автозапуск доступний лише у зібраному застосунку Windows"
            else -> "Startup is available only in the packaged Windows application"
        }

    val receiveChoiceDescription: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Выберите этот компьютер на другом устройстве или используйте одноразовый P2P-код."
            DesktopLanguage.SPANISH -> "Selecciona esta computadora en otro dispositivo o usa un código P2P de un solo uso."
            DesktopLanguage.PORTUGUESE -> "Selecione este computador em outro dispositivo ou use um código P2P de uso único."
            DesktopLanguage.INDONESIAN -> "Pilih komputer ini di perangkat lain atau gunakan kode P2P sekali pakai."
            DesktopLanguage.TURKISH -> "Bu bilgisayarı diğer cihazda seçin veya tek kullanımlık P2P kodu kullanın."
            DesktopLanguage.HINDI -> "दूसरे डिवाइस पर इस कंप्यूटर को चुनें या एक बार उपयोग होने वाला P2P कोड इस्तेमाल करें।"
            DesktopLanguage.UKRAINIAN -> "Виберіть цей комп’ютер на іншому пристрої або скористайтеся одноразовим P2P-кодом."
            else -> "Select this computer on another device or use a one-time P2P code."
        }

    /**
     * The count is inserted unformatted and without plural forms. Each language uses a "label:
     * number" layout to avoid needing plural rules, for example "Files selected: 3".
     */
    fun selectedFilesCount(count: Int): String = when (effectiveLanguage()) {
        DesktopLanguage.RUSSIAN -> "Выбрано файлов: $count"
        DesktopLanguage.SPANISH -> "Archivos seleccionados: $count"
        DesktopLanguage.PORTUGUESE -> "Arquivos selecionados: $count"
        DesktopLanguage.INDONESIAN -> "File dipilih: $count"
        DesktopLanguage.TURKISH -> "Seçilen dosya: $count"
        DesktopLanguage.HINDI -> "चुनी गई फ़ाइलें: $count"
        DesktopLanguage.UKRAINIAN -> "Вибрано файлів: $count"
        else -> "Files selected: $count"
    }

    /**
     * Resolves AUTO against the JVM default locale and returns any other setting unchanged, so
     * callers never see AUTO. Both "in" and "id" map to Indonesian because older Java versions
     * report the legacy ISO code "in" for Indonesian, and either may show up depending on the
     * runtime. Any language without its own table, including English itself, falls through to
     * ENGLISH. The locale is read on every call, so a locale change at runtime takes effect on the
     * next lookup.
     */
    fun effectiveLanguage(): DesktopLanguage = if (language != DesktopLanguage.AUTO) language else
        when (Locale.getDefault().language.lowercase()) {
            "ru" -> DesktopLanguage.RUSSIAN
            "in", "id" -> DesktopLanguage.INDONESIAN
            "es" -> DesktopLanguage.SPANISH
            "pt" -> DesktopLanguage.PORTUGUESE
            "hi" -> DesktopLanguage.HINDI
            "tr" -> DesktopLanguage.TURKISH
            "uk" -> DesktopLanguage.UKRAINIAN
            else -> DesktopLanguage.ENGLISH
        }

    /**
     * A concrete language shows its own displayName regardless of the current UI language. Only
     * AUTO is translated, into the effective UI language, which is itself derived from the locale
     * when AUTO is set. For example, AUTO on a system with a Turkish locale yields "Sistem dili".
     * The explicit ENGLISH branch and the else branch return the same text.
     */
    fun languageName(value: DesktopLanguage): String = if (value != DesktopLanguage.AUTO) value.displayName else
        when (effectiveLanguage()) {
            DesktopLanguage.ENGLISH -> "System language"
            DesktopLanguage.RUSSIAN -> "Системный язык"
            DesktopLanguage.INDONESIAN -> "Bahasa sistem"
            DesktopLanguage.SPANISH -> "Idioma del sistema"
            DesktopLanguage.PORTUGUESE -> "Idioma do sistema"
            DesktopLanguage.HINDI -> "सिस्टम भाषा"
            DesktopLanguage.TURKISH -> "Sistem dili"
            DesktopLanguage.UKRAINIAN -> "Системна мова"
            else -> "System language"
        }

    /**
     * Maps a protocol device type to a label; the comparison is exact and case-sensitive. Any
     * unrecognized, empty or differently cased value, for example "Phone" or "laptop", gets the
     * generic device label. Each list must keep five entries in the fixed order phone, tablet, tv,
     * computer, device, because indexes 0 to 4 are hard-wired below.
     */
    fun deviceType(type: String): String {
        val names = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> listOf("Телефон", "Планшет", "Телевизор", "Компьютер", "Устройство")
            DesktopLanguage.SPANISH -> listOf("Teléfono", "Tableta", "Televisor", "Computadora", "Dispositivo")
            DesktopLanguage.PORTUGUESE -> listOf("Celular", "Tablet", "Televisor", "Computador", "Dispositivo")
            DesktopLanguage.INDONESIAN -> listOf("Ponsel", "Tablet", "Televisi", "Komputer", "Perangkat")
            DesktopLanguage.TURKISH -> listOf("Telefon", "Tablet", "Televizyon", "Bilgisayar", "Cihaz")
            DesktopLanguage.HINDI -> listOf("फ़ोन", "टैबलेट", "टीवी", "कंप्यूटर", "डिवाइस")
            DesktopLanguage.UKRAINIAN -> listOf("Телефон", "Планшет", "Телевізор", "Комп’ютер", "Пристрій")
            else -> listOf("Phone", "Tablet", "TV", "Computer", "Device")
        }
        // A list shorter than five entries would throw IndexOutOfBoundsException here, on the
        // first lookup of the missing index.
        return when (type) {
            "phone" -> names[0]
            "tablet" -> names[1]
            "tv" -> names[2]
            "computer" -> names[3]
            else -> names[4]
        }
    }

    /**
     * Arguments follow the localized() parameter order, beginning with Russian and then English,
     * not the order used by the when-based tables.
     */
    val sendViaP2p get() = localized("Отправить через P2P", "Send via P2P", "Enviar por P2P", "Enviar via P2P", "Kirim melalui P2P", "P2P ile gönder", "P2P से भेजें", "Надіслати через P2P")
    val sendViaTorrent get() = localized("Через BitTorrent", "Via BitTorrent", "Por BitTorrent", "Via BitTorrent", "Melalui BitTorrent", "BitTorrent ile", "BitTorrent से", "Через BitTorrent")
    val torrentReadyTitle get() = localized("BitTorrent-код готов", "BitTorrent code is ready", "El código BitTorrent está listo", "O código BitTorrent está pronto", "Kode BitTorrent siap", "BitTorrent kodu hazır", "BitTorrent कोड तैयार है", "BitTorrent-код готовий")
    val torrentPrivacyWarning get() = localized(
        "Вставьте этот код в FilePulse на принимающем устройстве. IP-адреса участников видны публичной BitTorrent-сети; остановите раздачу после получения.",
        "Paste this code into FilePulse on the receiving device. Participant IP addresses are visible to the public BitTorrent network; stop seeding after receipt.",
        "Pega este código en FilePulse en el dispositivo receptor. Las IP son visibles para la red pública de BitTorrent; detén la distribución al terminar.",
        "Cole este código no FilePulse do dispositivo receptor. Os IPs ficam visíveis na rede BitTorrent pública; pare de semear após o recebimento.",
        "Tempel kode ini di FilePulse pada perangkat penerima. Alamat IP terlihat oleh jaringan BitTorrent publik; hentikan seeding setelah selesai.",
        "Bu kodu alıcı cihazdaki FilePulse'a yapıştırın. IP adresleri genel BitTorrent ağına görünür; alım sonrası paylaşımı durdurun.",
        "यह कोड प्राप्तकर्ता डिवाइस के FilePulse में चिपकाएँ। IP पते सार्वजनिक BitTorrent नेटवर्क को दिखते हैं; प्राप्ति के बाद सीडिंग रोकें।",
        "Вставте цей код у FilePulse на пристрої-одержувачі. IP-адреси видимі публічній мережі BitTorrent; зупиніть роздавання після отримання."
    )
    /**
     * Several languages deliberately keep the English word "relay" untranslated, matching the
     * other relay strings below.
     */
    val relaySettingsTitle get() = localized("P2P relay", "P2P relay", "Relay P2P", "Relay P2P", "Relay P2P", "P2P relay", "P2P रिले", "P2P relay")
    val relaySettingsDescription get() = localized(
        "Публичный сервер подходит для тестов; собственный — для стабильной передачи через интернет.",
        "The public server is suitable for testing; a custom relay is recommended for reliable internet transfers.",
        "El servidor público sirve para pruebas; usa uno propio para transferencias fiables por Internet.",
        "O servidor público serve para testes; use um relay próprio para transferências confiáveis pela Internet.",
        "Server publik cocok untuk pengujian; gunakan relay sendiri agar transfer internet lebih andal.",
        "Genel sunucu test içindir; güvenilir internet aktarımı için kendi relay sunucunuzu kullanın.",
        "सार्वजनिक सर्वर परीक्षण के लिए है; विश्वसनीय इंटरनेट ट्रांसफ़र के लिए अपना रिले उपयोग करें।",
        "Публічний сервер підходить для тестів; власний — для стабільного передавання через інтернет."
    )
    val publicRelay get() = localized("Публичный relay", "Public relay", "Relay público", "Relay público", "Relay publik", "Genel relay", "सार्वजनिक रिले", "Публічний relay")
    val customRelay get() = localized("Свой relay", "Custom relay", "Relay propio", "Relay próprio", "Relay sendiri", "Özel relay", "अपना रिले", "Власний relay")
    val customRelayUrl get() = localized("Адрес собственного relay", "Custom relay address", "Dirección del relay propio", "Endereço do relay próprio", "Alamat relay sendiri", "Özel relay adresi", "अपने रिले का पता", "Адреса власного relay")
    /**
     * Not localized; this same sample address also appears inside relayHelpIntro and
     * invalidRelayUrl, so all three should be changed together.
     */
    val relayUrlExample get() = "https://relay.example.com/"
    val relayHelp get() = localized("Как подключить свой relay?", "How do I connect my own relay?", "¿Cómo conecto mi propio relay?", "Como conectar meu próprio relay?", "Bagaimana menghubungkan relay sendiri?", "Kendi relay sunucumu nasıl bağlarım?", "अपना relay कैसे जोड़ें?", "Як підключити власний relay?")
    /**
     * Multi-line help text; the "\n\n" sequences separate paragraphs and the numbered steps. The
     * steps name the labels "Public relay", "Custom relay" and "Done", which must keep matching
     * publicRelay, customRelay and DesktopCopy.done in each language, or the instructions point to
     * buttons that do not exist.
     */
    val relayHelpIntro get() = localized(
        "Большинству пользователей ничего настраивать не нужно — оставьте вариант «Публичный relay».\n\nСвой relay нужен, если вы хотите использовать собственный сервер для более стабильной передачи через интернет.\n\n1. Арендуйте обычный VPS с Ubuntu 22.04 или 24.04 и публичным IP-адресом.\n2. Подключите к серверу домен или поддомен, например relay.example.com.\n3. Откройте пошаговую инструкцию ниже и выполните команды установки iroh-relay.\n4. В панели VPS разрешите входящие подключения на порты 80 и 443. Если инструкция попросит открыть UDP-порт, разрешите и его.\n5. После установки убедитесь, что адрес вида https://relay.example.com/ открывается без ошибки сертификата.\n6. В FilePulse выберите «Свой relay», вставьте этот HTTPS-адрес и нажмите «Готово».\n\nЕсли вы раньше не настраивали серверы, попросите администратора или поддержку вашего VPS помочь с шагами 2–5.",
        "Most users do not need to configure anything — keep Public relay selected.\n\nUse a custom relay only when you want your own server for more reliable internet transfers.\n\n1. Rent a basic VPS with Ubuntu 22.04 or 24.04 and a public IP address.\n2. Point a domain or subdomain, such as relay.example.com, to that server.\n3. Open the step-by-step guide below and run the iroh-relay installation commands.\n4. Allow incoming traffic on ports 80 and 443 in the VPS control panel. If the guide asks for a UDP port, allow it too.\n5. After installation, verify that https://relay.example.com/ opens without a certificate warning.\n6. In FilePulse select Custom relay, paste that HTTPS address, and click Done.\n\nIf you have never configured a server, ask your administrator or VPS support to help with steps 2–5.",
        "La mayoría de los usuarios no necesita configurar nada: deja seleccionado Relay público.\n\nUsa un relay propio solo si quieres tu propio servidor para transferencias por Internet más estables.\n\n1. Contrata un VPS básico con Ubuntu 22.04 o 24.04 y una IP pública.\n2. Apunta un dominio o subdominio, como relay.example.com, al servidor.\n3. Abre la guía paso a paso y ejecuta los comandos de instalación de iroh-relay.\n4. Permite conexiones entrantes en los puertos 80 y 443; abre también el puerto UDP si la guía lo solicita.\n5. Comprueba que https://relay.example.com/ abre sin avisos de certificado.\n6. En FilePulse elige Relay propio, pega esa dirección HTTPS y pulsa Listo.\n\nSi nunca configuraste un servidor, pide ayuda al administrador o al soporte de tu VPS para los pasos 2–5.",
        "A maioria dos usuários não precisa configurar nada — mantenha Relay público selecionado.\n\nUse um relay próprio somente se quiser seu próprio servidor para transferências mais estáveis pela Internet.\n\n1. Alugue um VPS básico com Ubuntu 22.04 ou 24.04 e IP público.\n2. Aponte um domínio ou subdomínio, como relay.example.com, para o servidor.\n3. Abra o guia passo a passo e execute os comandos de instalação do iroh-relay.\n4. Libere as portas 80 e 443 no painel do VPS e também a porta UDP se o guia solicitar.\n5. Verifique se https://relay.example.com/ abre sem alerta de certificado.\n6. No FilePulse, escolha Relay próprio, cole o endereço HTTPS e toque em Concluído.\n\nSe nunca configurou um servidor, peça ajuda ao administrador ou ao suporte do VPS nos passos 2–5.",
        "Sebagian besar pengguna tidak perlu mengatur apa pun — biarkan Relay publik dipilih.\n\nGunakan relay sendiri hanya jika Anda ingin server pribadi untuk transfer internet yang lebih stabil.\n\n1. Sewa VPS dasar dengan Ubuntu 22.04 atau 24.04 dan IP publik.\n2. Arahkan domain atau subdomain, misalnya relay.example.com, ke server.\n3. Buka panduan langkah demi langkah dan jalankan perintah instalasi iroh-relay.\n4. Izinkan koneksi masuk pada port 80 dan 443; buka juga port UDP jika diminta panduan.\n5. Pastikan https://relay.example.com/ terbuka tanpa peringatan sertifikat.\n6. Di FilePulse pilih Relay sendiri, tempel alamat HTTPS, lalu tekan Selesai.\n\nJika belum pernah mengatur server, minta bantuan administrator atau dukungan VPS untuk langkah 2–5.",
        "Çoğu kullanıcının ayar yapması gerekmez — Genel relay seçili kalsın.\n\nDaha kararlı internet aktarımı için kendi sunucunuzu kullanmak istiyorsanız özel relay kurun.\n\n1. Ubuntu 22.04 veya 24.04 ve genel IP içeren temel bir VPS kiralayın.\n2. relay.example.com gibi bir alan adını sunucuya yönlendirin.\n3. Aşağıdaki adım adım kılavuzu açıp iroh-relay kurulum komutlarını çalıştırın.\n4. VPS panelinde 80 ve 443 portlarını, kılavuz isterse UDP portunu da açın.\n5. https://relay.example.com/ adresinin sertifika uyarısı olmadan açıldığını kontrol edin.\n6. FilePulse'ta Özel relay seçin, HTTPS adresini yapıştırın ve Bitti'ye basın.\n\nDaha önce sunucu kurmadıysanız 2–5. adımlar için yöneticinizden veya VPS desteğinden yardım isteyin.",
        "अधिकांश उपयोगकर्ताओं को कुछ सेट करने की आवश्यकता नहीं है — Public relay चुना रहने दें।\n\nइंटरनेट ट्रांसफ़र को अधिक स्थिर बनाने के लिए अपना सर्वर चाहिए तभी custom relay उपयोग करें।\n\n1. Ubuntu 22.04 या 24.04 और public IP वाला सामान्य VPS लें।\n2. relay.example.com जैसा domain या subdomain सर्वर पर भेजें।\n3. नीचे दिया चरण-दर-चरण गाइड खोलें और iroh-relay की installation commands चलाएँ।\n4. VPS panel में ports 80 और 443 खोलें; guide कहे तो UDP port भी खोलें।\n5. जाँचें कि https://relay.example.com/ certificate warning के बिना खुलता है।\n6. FilePulse में Custom relay चुनें, HTTPS address डालें और Done दबाएँ।\n\nयदि आपने पहले server configure नहीं किया है, तो steps 2–5 के लिए administrator या VPS support से मदद लें।",
        "Більшості користувачів нічого налаштовувати не потрібно — залиште «Публічний relay».\n\nВласний relay потрібен лише для власного сервера та стабільнішого передавання через інтернет.\n\n1. Орендуйте звичайний VPS з Ubuntu 22.04 або 24.04 і публічною IP-адресою.\n2. Спрямуйте домен або піддомен, наприклад relay.example.com, на сервер.\n3. Відкрийте покрокову інструкцію нижче та виконайте команди встановлення iroh-relay.\n4. У панелі VPS дозвольте вхідні підключення на порти 80 і 443, а також UDP-порт, якщо його вимагає інструкція.\n5. Переконайтеся, що https://relay.example.com/ відкривається без попередження про сертифікат.\n6. У FilePulse виберіть «Власний relay», вставте HTTPS-адресу та натисніть «Готово».\n\nЯкщо ви раніше не налаштовували сервери, попросіть адміністратора або підтримку VPS допомогти з кроками 2–5."
    )
    val officialGuide get() = localized("Пошаговая инструкция", "Step-by-step guide", "Guía paso a paso", "Guia passo a passo", "Panduan langkah demi langkah", "Adım adım kılavuz", "चरण-दर-चरण गाइड", "Покрокова інструкція")
    val relayReleases get() = localized("Скачать iroh-relay", "Download iroh-relay", "Descargar iroh-relay", "Baixar iroh-relay", "Unduh iroh-relay", "iroh-relay indir", "iroh-relay डाउनलोड करें", "Завантажити iroh-relay")
    val relaySource get() = localized("Исходный код", "Source code", "Código fuente", "Código-fonte", "Kode sumber", "Kaynak kod", "सोर्स कोड", "Вихідний код")
    val invalidRelayUrl get() = localized(
        "Введите корректный HTTPS-адрес, например https://relay.example.com/",
        "Enter a valid HTTPS URL, for example https://relay.example.com/",
        "Introduce una URL HTTPS válida, por ejemplo https://relay.example.com/",
        "Digite uma URL HTTPS válida, por exemplo https://relay.example.com/",
        "Masukkan URL HTTPS yang valid, misalnya https://relay.example.com/",
        "Geçerli bir HTTPS adresi girin, örneğin https://relay.example.com/",
        "सही HTTPS पता डालें, जैसे https://relay.example.com/",
        "Введіть коректну HTTPS-адресу, наприклад https://relay.example.com/"
    )

    val p2pReadyTitle: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "P2P-код готов"
            DesktopLanguage.SPANISH -> "El código P2P está listo"
            DesktopLanguage.PORTUGUESE -> "O código P2P está pronto"
            DesktopLanguage.INDONESIAN -> "Kode P2P siap"
            DesktopLanguage.TURKISH -> "P2P kodu hazır"
            DesktopLanguage.HINDI -> "P2P कोड तैयार है"
            DesktopLanguage.UKRAINIAN -> "P2P-код готовий"
            else -> "P2P code is ready"
        }

    val p2pSendInstruction: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "На другом устройстве откройте «Получить», затем отсканируйте QR-код или вставьте код вручную."
            DesktopLanguage.SPANISH -> "En el otro dispositivo, abre Recibir y escanea el código QR o pega el código manualmente."
            DesktopLanguage.PORTUGUESE -> "No outro dispositivo, abra Receber e escaneie o QR code ou cole o código manualmente."
            DesktopLanguage.INDONESIAN -> "Di perangkat lain, buka Terima, lalu pindai kode QR atau tempel kode secara manual."
            DesktopLanguage.TURKISH -> "Diğer cihazda Al bölümünü açın, ardından QR kodunu tarayın veya kodu elle yapıştırın."
            DesktopLanguage.HINDI -> "दूसरे डिवाइस पर प्राप्त करें खोलें, फिर QR कोड स्कैन करें या कोड मैन्युअल रूप से चिपकाएँ।"
            DesktopLanguage.UKRAINIAN -> "На іншому пристрої відкрийте «Отримати», потім відскануйте QR-код або вставте код вручну."
            else -> "On the other device, open Receive, then scan the QR code or paste the code manually."
        }

    val copyCode: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Копировать код"
            DesktopLanguage.SPANISH -> "Copiar código"
            DesktopLanguage.PORTUGUESE -> "Copiar código"
            DesktopLanguage.INDONESIAN -> "Salin kode"
            DesktopLanguage.TURKISH -> "Kodu kopyala"
            DesktopLanguage.HINDI -> "कोड कॉपी करें"
            DesktopLanguage.UKRAINIAN -> "Копіювати код"
            else -> "Copy code"
        }

    val cancelTransfer: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Отменить передачу"
            DesktopLanguage.SPANISH -> "Cancelar transferencia"
            DesktopLanguage.PORTUGUESE -> "Cancelar transferência"
            DesktopLanguage.INDONESIAN -> "Batalkan transfer"
            DesktopLanguage.TURKISH -> "Aktarımı iptal et"
            DesktopLanguage.HINDI -> "ट्रांसफ़र रद्द करें"
            DesktopLanguage.UKRAINIAN -> "Скасувати передавання"
            else -> "Cancel transfer"
        }

    val p2pConnectionInterrupted: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "P2P-соединение прервано. Проверьте сеть и повторите передачу."
            DesktopLanguage.SPANISH -> "La conexión P2P se interrumpió. Comprueba la red e inténtalo de nuevo."
            DesktopLanguage.PORTUGUESE -> "A conexão P2P foi interrompida. Verifique a rede e tente novamente."
            DesktopLanguage.INDONESIAN -> "Koneksi P2P terputus. Periksa jaringan lalu coba lagi."
            DesktopLanguage.TURKISH -> "P2P bağlantısı kesildi. Ağı kontrol edip yeniden deneyin."
            DesktopLanguage.HINDI -> "P2P कनेक्शन टूट गया। नेटवर्क जाँचें और फिर से प्रयास करें।"
            DesktopLanguage.UKRAINIAN -> "P2P-з’єднання перервано. Перевірте мережу та повторіть передавання."
            else -> "The P2P connection was interrupted. Check the network and try again."
        }

    val p2pConnectionTimedOut: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Устройство слишком долго не отвечало. Проверьте сеть и повторите передачу."
            DesktopLanguage.SPANISH -> "El dispositivo tardó demasiado en responder. Comprueba la red e inténtalo de nuevo."
            DesktopLanguage.PORTUGUESE -> "O dispositivo demorou para responder. Verifique a rede e tente novamente."
            DesktopLanguage.INDONESIAN -> "Perangkat terlalu lama tidak merespons. Periksa jaringan lalu coba lagi."
            DesktopLanguage.TURKISH -> "Cihaz zamanında yanıt vermedi. Ağı kontrol edip yeniden deneyin."
            DesktopLanguage.HINDI -> "डिवाइस ने समय पर जवाब नहीं दिया। नेटवर्क जाँचें और फिर से प्रयास करें।"
            DesktopLanguage.UKRAINIAN -> "Пристрій надто довго не відповідав. Перевірте мережу та повторіть передавання."
            else -> "The device did not respond in time. Check the network and try again."
        }

    val paste: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Вставить"
            DesktopLanguage.SPANISH -> "Pegar"
            DesktopLanguage.PORTUGUESE -> "Colar"
            DesktopLanguage.INDONESIAN -> "Tempel"
            DesktopLanguage.TURKISH -> "Yapıştır"
            DesktopLanguage.HINDI -> "चिपकाएँ"
            DesktopLanguage.UKRAINIAN -> "Вставити"
            else -> "Paste"
        }

    val waitingForSender: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Ожидание отправителя"
            DesktopLanguage.SPANISH -> "Esperando al remitente"
            DesktopLanguage.PORTUGUESE -> "Aguardando o remetente"
            DesktopLanguage.INDONESIAN -> "Menunggu pengirim"
            DesktopLanguage.TURKISH -> "Gönderen bekleniyor"
            DesktopLanguage.HINDI -> "भेजने वाले की प्रतीक्षा"
            DesktopLanguage.UKRAINIAN -> "Очікування відправника"
            else -> "Waiting for sender"
        }

    val localNetwork: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Локальная сеть"
            DesktopLanguage.SPANISH -> "Red local"
            DesktopLanguage.PORTUGUESE -> "Rede local"
            DesktopLanguage.INDONESIAN -> "Jaringan lokal"
            DesktopLanguage.TURKISH -> "Yerel ağ"
            DesktopLanguage.HINDI -> "स्थानीय नेटवर्क"
            DesktopLanguage.UKRAINIAN -> "Локальна мережа"
            else -> "Local network"
        }

    /**
     * Shared selector for the shorter strings. The parameter order here (russian, english,
     * spanish, portuguese, indonesian, turkish, hindi, ukrainian) differs from the order of the
     * when branches and from the other tables in this object. Every call site passes positionally,
     * so inserting or reordering a parameter silently shifts translations into the wrong
     * languages, and the compiler cannot catch it because all arguments are String. ENGLISH and
     * any unmatched language take the english argument.
     */
    private fun localized(
        russian: String, english: String, spanish: String, portuguese: String,
        indonesian: String, turkish: String, hindi: String, ukrainian: String
    ) = when (effectiveLanguage()) {
        DesktopLanguage.RUSSIAN -> russian
        DesktopLanguage.INDONESIAN -> indonesian
        DesktopLanguage.SPANISH -> spanish
        DesktopLanguage.PORTUGUESE -> portuguese
        DesktopLanguage.HINDI -> hindi
        DesktopLanguage.TURKISH -> turkish
        DesktopLanguage.UKRAINIAN -> ukrainian
        else -> english
    }
}
