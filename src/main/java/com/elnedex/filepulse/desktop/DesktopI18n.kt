/*
 * Supplies the desktop interface text in one language, chosen through language or, under AUTO,
 * from the JVM default locale. effectiveLanguage() does that resolution. copy, localizedValue,
 * selectedFilesCount, deviceType, languageName and each when-based getter call it on every read,
 * so no translation is cached and a new setting appears on the next access. Text comes in three
 * shapes: a whole DesktopCopy bundle per language, single properties that hand eight translations
 * to localizedValue, and standalone when tables that list their own languages. Belarusian and
 * Serbian reach localizedValue text only through two maps keyed by the English string; tables that
 * omit them give English.
 */
package com.elnedex.filepulse.desktop

import java.util.Locale

// Localized UI strings for the desktop app, the helper that picks a string for the effective
// language, and the device and language labels.
/**
 * Holds one full set of interface strings per supported language and chooses among them on each
 * read. Its only state is language. Which set comes back depends only on what
 * effectiveLanguage() returns at that moment.
 *
 * Central source of the desktop UI strings. Every lookup is resolved at the moment it is called
 * from language or the system locale, so there is no cached state to keep in sync.
 *
 * The language is read from language on every access, so a change of setting shows up on the
 * next read without rebuilding this object.
 *
 * Holds the desktop UI strings. Each property passes one translation per language to
 * localizedValue in a fixed positional order: Russian, English, Spanish, Portuguese, Indonesian,
 * Turkish, Hindi, Ukrainian. Any new property must keep that order and count, because a swapped or
 * missing argument would show the wrong language's text.
 */
object DesktopI18n {
    /**
     * The user's language choice, starting at AUTO. effectiveLanguage() returns any value other
     * than AUTO unchanged. Assigning RUSSIAN, for example, switches every string on its next read
     * even on a system with an English locale. Assigning AUTO again hands the choice back to the
     * locale. Nothing in this object stores or restores the value. Because the object is a single
     * shared instance, whichever code writes it sets the language for every reader of DesktopI18n.
     */
    var language = DesktopLanguage.AUTO

    // Interface text for the language in effect; any language without its own set gets English.
    val copy: DesktopCopy
        get() = when (effectiveLanguage()) {
            // Each branch calls the DesktopCopy constructor afresh, so every read of copy
            // allocates a new bundle. Reading copy once into a local and taking several fields
            // from it keeps one screen in one language. Reading copy.send and then copy.receive as
            // two separate reads can mix languages if language changes between them. Fields are
            // passed by name, so their order inside a branch does not matter. A field added to
            // DesktopCopy without a default has to be supplied in all ten constructor calls.
            DesktopLanguage.RUSSIAN -> DesktopCopy(
                settingsTitle = "Настройки",
                settingsStatus = "Готов к передаче",
                mainTitle = "Передача файлов",
                mainSubtitle = "Выберите действие — способ подключения FilePulse определит автоматически.",
                send = "Отправить",
                receive = "Получить",
                selectFiles = "1. Выберите файлы",
                selectFilesHint = "Можно выбрать несколько файлов или целую папку",
                selectDevice = "2. Выберите устройство",
                selectDeviceHint = "Активные устройства FilePulse в этой сети",
                refresh = "Обновить",
                dropzone = "Перетащите сюда файлы или папки",
                pickFiles = "Выбрать файлы",
                pickFolder = "Выбрать папку",
                clearFiles = "Очистить",
                searching = "Поиск телефонов, компьютеров и ТВ…",
                sourceHint = "Локальная сеть или защищённый P2P — автоматически",
                receiveReady = "Готово к приёму",
                receiveHint = "Этот компьютер виден устройствам FilePulse в локальной сети. Выберите его на телефоне или другом компьютере.",
                changeFolder = "Изменить папку",
                connectionHelp = "Другой способ подключения",
                hideP2p = "Скрыть P2P-код",
                settings = "Настройки FilePulse",
                settingsHint = "Основные параметры приёма и интерфейса.",
                receivedFolder = "Папка полученных файлов",
                trayPreference = "Сворачивать FilePulse в системный трей",
                theme = "Тема",
                themeSystem = "Системная",
                themeDark = "Тёмная",
                themeLight = "Светлая",
                language = "Язык",
                close = "Готово",
                sendToDevice = "Отправить",
                online = "в сети",
                offline = "Откройте FilePulse на другом устройстве",
                selectFilesFirst = "Сначала выберите файлы или папку"
            )
            // The step numbers "1." and "2." in selectFiles and selectDevice are part of the
            // translated text in every set and are not added by code. Reordering or renumbering
            // those two steps therefore means editing the strings in each language, including the
            // English fallback.
            DesktopLanguage.SPANISH -> DesktopCopy(
                settingsTitle = "Configuración",
                settingsStatus = "Listo para transferir",
                mainTitle = "Transferencia de archivos",
                mainSubtitle = "Elige una acción; FilePulse seleccionará la conexión automáticamente.",
                send = "Enviar",
                receive = "Recibir",
                selectFiles = "1. Selecciona archivos",
                selectFilesHint = "Puedes elegir varios archivos o una carpeta completa",
                selectDevice = "2. Selecciona un dispositivo",
                selectDeviceHint = "Dispositivos FilePulse activos en esta red",
                refresh = "Actualizar",
                dropzone = "Arrastra archivos o carpetas aquí",
                pickFiles = "Seleccionar archivos",
                pickFolder = "Seleccionar carpeta",
                clearFiles = "Limpiar",
                searching = "Buscando teléfonos, computadoras y TV…",
                sourceHint = "Red local o P2P seguro — automático",
                receiveReady = "Listo para recibir",
                receiveHint = "Esta computadora está visible para los dispositivos FilePulse en la red local. Selecciónala en tu teléfono u otra computadora.",
                changeFolder = "Cambiar carpeta",
                connectionHelp = "Otra forma de conexión",
                hideP2p = "Ocultar código P2P",
                settings = "Configuración de FilePulse",
                settingsHint = "Opciones principales de recepción e interfaz.",
                receivedFolder = "Carpeta de archivos recibidos",
                trayPreference = "Minimizar FilePulse a la bandeja",
                theme = "Tema",
                themeSystem = "Sistema",
                themeDark = "Oscuro",
                themeLight = "Claro",
                language = "Idioma",
                close = "Listo",
                sendToDevice = "Enviar",
                online = "en línea",
                offline = "Abre FilePulse en otro dispositivo",
                selectFilesFirst = "Primero selecciona archivos o una carpeta"
            )
            // For online, the Portuguese and Indonesian sets use the English word. For that one
            // field they return exactly the same text as the English fallback, so a check that
            // compares copy.online against the English value cannot tell these languages apart.
            DesktopLanguage.PORTUGUESE -> DesktopCopy(
                settingsTitle = "Configurações",
                settingsStatus = "Pronto para transferir",
                mainTitle = "Transferência de arquivos",
                mainSubtitle = "Escolha uma ação — o FilePulse selecionará a conexão automaticamente.",
                send = "Enviar",
                receive = "Receber",
                selectFiles = "1. Selecione os arquivos",
                selectFilesHint = "Você pode escolher vários arquivos ou uma pasta inteira",
                selectDevice = "2. Selecione um dispositivo",
                selectDeviceHint = "Dispositivos FilePulse ativos nesta rede",
                refresh = "Atualizar",
                dropzone = "Arraste arquivos ou pastas aqui",
                pickFiles = "Selecionar arquivos",
                pickFolder = "Selecionar pasta",
                clearFiles = "Limpar",
                searching = "Procurando celulares, computadores e TVs…",
                sourceHint = "Rede local ou P2P seguro — automático",
                receiveReady = "Pronto para receber",
                receiveHint = "Este computador está visível para dispositivos FilePulse na rede local. Selecione-o no celular ou em outro computador.",
                changeFolder = "Alterar pasta",
                connectionHelp = "Outra forma de conexão",
                hideP2p = "Ocultar código P2P",
                settings = "Configurações do FilePulse",
                settingsHint = "Principais opções de recebimento e interface.",
                receivedFolder = "Pasta de arquivos recebidos",
                trayPreference = "Minimizar o FilePulse para a bandeja",
                theme = "Tema",
                themeSystem = "Sistema",
                themeDark = "Escuro",
                themeLight = "Claro",
                language = "Idioma",
                close = "Concluído",
                sendToDevice = "Enviar",
                online = "online",
                offline = "Abra o FilePulse em outro dispositivo",
                selectFilesFirst = "Primeiro selecione arquivos ou uma pasta"
            )
            // Reached when language is INDONESIAN, or under AUTO when the locale reports either
            // "in" or "id", because effectiveLanguage accepts both codes. A default locale of
            // id-ID therefore yields "Kirim" for send and "Terima" for receive.
            DesktopLanguage.INDONESIAN -> DesktopCopy(
                settingsTitle = "Pengaturan",
                settingsStatus = "Siap mentransfer",
                mainTitle = "Transfer file",
                mainSubtitle = "Pilih tindakan — FilePulse akan memilih koneksi secara otomatis.",
                send = "Kirim",
                receive = "Terima",
                selectFiles = "1. Pilih file",
                selectFilesHint = "Anda dapat memilih beberapa file atau seluruh folder",
                selectDevice = "2. Pilih perangkat",
                selectDeviceHint = "Perangkat FilePulse aktif di jaringan ini",
                refresh = "Segarkan",
                dropzone = "Tarik file atau folder ke sini",
                pickFiles = "Pilih file",
                pickFolder = "Pilih folder",
                clearFiles = "Bersihkan",
                searching = "Mencari ponsel, komputer, dan TV…",
                sourceHint = "Jaringan lokal atau P2P aman — otomatis",
                receiveReady = "Siap menerima",
                receiveHint = "Komputer ini terlihat oleh perangkat FilePulse di jaringan lokal. Pilih komputer ini di ponsel atau komputer lain.",
                changeFolder = "Ubah folder",
                connectionHelp = "Cara koneksi lain",
                hideP2p = "Sembunyikan kode P2P",
                settings = "Pengaturan FilePulse",
                settingsHint = "Pengaturan utama penerimaan dan antarmuka.",
                receivedFolder = "Folder file yang diterima",
                trayPreference = "Minimalkan FilePulse ke baki sistem",
                theme = "Tema",
                themeSystem = "Sistem",
                themeDark = "Gelap",
                themeLight = "Terang",
                language = "Bahasa",
                close = "Selesai",
                sendToDevice = "Kirim",
                online = "online",
                offline = "Buka FilePulse di perangkat lain",
                selectFilesFirst = "Pilih file atau folder terlebih dahulu"
            )
            // Apostrophes such as the one in FilePulse'ı need no escaping inside a Kotlin
            // double-quoted string. Only a double quote, a backslash, or a $ followed by a name or
            // a brace changes how a literal in these tables is read, because $ starts a string
            // template.
            DesktopLanguage.TURKISH -> DesktopCopy(
                settingsTitle = "Ayarlar",
                settingsStatus = "Aktarıma hazır",
                mainTitle = "Dosya aktarımı",
                mainSubtitle = "Bir işlem seçin — FilePulse bağlantıyı otomatik olarak belirler.",
                send = "Gönder",
                receive = "Al",
                selectFiles = "1. Dosyaları seçin",
                selectFilesHint = "Birden fazla dosya veya tam bir klasör seçebilirsiniz",
                selectDevice = "2. Bir cihaz seçin",
                selectDeviceHint = "Bu ağdaki etkin FilePulse cihazları",
                refresh = "Yenile",
                dropzone = "Dosya veya klasörleri buraya sürükleyin",
                pickFiles = "Dosya seç",
                pickFolder = "Klasör seç",
                clearFiles = "Temizle",
                searching = "Telefonlar, bilgisayarlar ve TV'ler aranıyor…",
                sourceHint = "Yerel ağ veya güvenli P2P — otomatik",
                receiveReady = "Almaya hazır",
                receiveHint = "Bu bilgisayar yerel ağdaki FilePulse cihazları tarafından görülebilir. Telefonunuzda veya başka bir bilgisayarda seçin.",
                changeFolder = "Klasörü değiştir",
                connectionHelp = "Başka bağlantı yöntemi",
                hideP2p = "P2P kodunu gizle",
                settings = "FilePulse ayarları",
                settingsHint = "Temel alma ve arayüz seçenekleri.",
                receivedFolder = "Alınan dosyalar klasörü",
                trayPreference = "FilePulse'ı sistem tepsisine küçült",
                theme = "Tema",
                themeSystem = "Sistem",
                themeDark = "Koyu",
                themeLight = "Açık",
                language = "Dil",
                close = "Bitti",
                sendToDevice = "Gönder",
                online = "çevrimiçi",
                offline = "FilePulse'ı başka bir cihazda açın",
                selectFilesFirst = "Önce dosya veya klasör seçin"
            )
            // In every set, send and sendToDevice carry the same text. They stay separate fields, so
            // the two places that use them can get different wording later without changing any
            // caller.
            DesktopLanguage.HINDI -> DesktopCopy(
                settingsTitle = "सेटिंग",
                settingsStatus = "ट्रांसफ़र के लिए तैयार",
                mainTitle = "फ़ाइल ट्रांसफ़र",
                mainSubtitle = "कोई क्रिया चुनें — FilePulse कनेक्शन अपने आप चुनेगा।",
                send = "भेजें",
                receive = "प्राप्त करें",
                selectFiles = "1. फ़ाइलें चुनें",
                selectFilesHint = "आप कई फ़ाइलें या पूरा फ़ोल्डर चुन सकते हैं",
                selectDevice = "2. डिवाइस चुनें",
                selectDeviceHint = "इस नेटवर्क पर सक्रिय FilePulse डिवाइस",
                refresh = "रीफ़्रेश",
                dropzone = "फ़ाइलें या फ़ोल्डर यहाँ खींचें",
                pickFiles = "फ़ाइलें चुनें",
                pickFolder = "फ़ोल्डर चुनें",
                clearFiles = "साफ़ करें",
                searching = "फ़ोन, कंप्यूटर और टीवी खोजे जा रहे हैं…",
                sourceHint = "स्थानीय नेटवर्क या सुरक्षित P2P — स्वचालित",
                receiveReady = "प्राप्त करने के लिए तैयार",
                receiveHint = "यह कंप्यूटर स्थानीय नेटवर्क के FilePulse डिवाइसों को दिखाई देता है। इसे फ़ोन या दूसरे कंप्यूटर पर चुनें।",
                changeFolder = "फ़ोल्डर बदलें",
                connectionHelp = "कनेक्शन का दूसरा तरीका",
                hideP2p = "P2P कोड छिपाएँ",
                settings = "FilePulse सेटिंग",
                settingsHint = "प्राप्ति और इंटरफ़ेस के मुख्य विकल्प।",
                receivedFolder = "प्राप्त फ़ाइलों का फ़ोल्डर",
                trayPreference = "FilePulse को सिस्टम ट्रे में छोटा करें",
                theme = "थीम",
                themeSystem = "सिस्टम",
                themeDark = "गहरी",
                themeLight = "हल्की",
                language = "भाषा",
                close = "हो गया",
                sendToDevice = "भेजें",
                online = "ऑनलाइन",
                offline = "दूसरे डिवाइस पर FilePulse खोलें",
                selectFilesFirst = "पहले फ़ाइलें या फ़ोल्डर चुनें"
            )
            // Words in this set such as комп’ютер use the typographic apostrophe ’. That is a
            // different character from the ASCII ', which matters when searching for or comparing
            // these strings.
            DesktopLanguage.UKRAINIAN -> DesktopCopy(
                settingsTitle = "Налаштування",
                settingsStatus = "Готовий до передавання",
                mainTitle = "Передавання файлів",
                mainSubtitle = "Виберіть дію — FilePulse автоматично визначить спосіб підключення.",
                send = "Надіслати",
                receive = "Отримати",
                selectFiles = "1. Виберіть файли",
                selectFilesHint = "Можна вибрати кілька файлів або цілу папку",
                selectDevice = "2. Виберіть пристрій",
                selectDeviceHint = "Активні пристрої FilePulse у цій мережі",
                refresh = "Оновити",
                dropzone = "Перетягніть сюди файли або папки",
                pickFiles = "Вибрати файли",
                pickFolder = "Вибрати папку",
                clearFiles = "Очистити",
                searching = "Пошук телефонів, комп’ютерів і телевізорів…",
                sourceHint = "Локальна мережа або захищений P2P — автоматично",
                receiveReady = "Готовий до отримання",
                receiveHint = "Цей комп’ютер видимий пристроям FilePulse у локальній мережі. Виберіть його на телефоні або іншому комп’ютері.",
                changeFolder = "Змінити папку",
                connectionHelp = "Інший спосіб підключення",
                hideP2p = "Приховати P2P-код",
                settings = "Налаштування FilePulse",
                settingsHint = "Основні параметри отримання та інтерфейсу.",
                receivedFolder = "Папка отриманих файлів",
                trayPreference = "Згортати FilePulse до системного трея",
                theme = "Тема",
                themeSystem = "Системна",
                themeDark = "Темна",
                themeLight = "Світла",
                language = "Мова",
                close = "Готово",
                sendToDevice = "Надіслати",
                online = "у мережі",
                offline = "Відкрийте FilePulse на іншому пристрої",
                selectFilesFirst = "Спочатку виберіть файли або папку"
            )
            // Belarusian and Serbian each have a complete DesktopCopy set here. Through
            // localizedValue, by contrast, they are translated only for English keys present in
            // belarusianSecondary and serbianSecondary. A Belarusian user therefore sees native
            // main-screen text next to some English labels from other properties.
            DesktopLanguage.BELARUSIAN -> DesktopCopy(
                settingsTitle = "Налады",
                settingsStatus = "Гатова да перадачы",
                mainTitle = "Перадача файлаў",
                mainSubtitle = "Выберыце дзеянне — FilePulse аўтаматычна вызначыць спосаб падключэння.",
                send = "Адправіць",
                receive = "Атрымаць",
                selectFiles = "1. Выберыце файлы",
                selectFilesHint = "Можна выбраць некалькі файлаў або цэлую папку",
                selectDevice = "2. Выберыце прыладу",
                selectDeviceHint = "Актыўныя прылады FilePulse у гэтай сетцы",
                refresh = "Абнавіць",
                dropzone = "Перацягніце сюды файлы або папкі",
                pickFiles = "Выбраць файлы",
                pickFolder = "Выбраць папку",
                clearFiles = "Ачысціць",
                searching = "Пошук тэлефонаў, камп’ютараў і тэлевізараў…",
                sourceHint = "Лакальная сетка або абаронены P2P — аўтаматычна",
                receiveReady = "Гатова да атрымання",
                receiveHint = "Гэты камп’ютар бачны прыладам FilePulse у лакальнай сетцы. Выберыце яго на тэлефоне або іншым камп’ютары.",
                changeFolder = "Змяніць папку",
                connectionHelp = "Іншы спосаб падключэння",
                hideP2p = "Схаваць P2P-код",
                settings = "Налады FilePulse",
                settingsHint = "Асноўныя параметры атрымання і інтэрфейсу.",
                receivedFolder = "Папка атрыманых файлаў",
                trayPreference = "Згортваць FilePulse у сістэмны трэй",
                theme = "Тэма",
                themeSystem = "Сістэмная",
                themeDark = "Цёмная",
                themeLight = "Светлая",
                language = "Мова",
                close = "Гатова",
                sendToDevice = "Адправіць",
                online = "у сетцы",
                offline = "Адкрыйце FilePulse на іншай прыладзе",
                selectFilesFirst = "Спачатку выберыце файлы або папку"
            )
            // Written in Cyrillic. effectiveLanguage matches only the language code "sr", so under
            // AUTO a default locale for Serbian in Latin script still lands on this branch and
            // shows Cyrillic text.
            DesktopLanguage.SERBIAN -> DesktopCopy(
                settingsTitle = "Подешавања",
                settingsStatus = "Спремно за пренос",
                mainTitle = "Пренос датотека",
                mainSubtitle = "Изаберите радњу — FilePulse ће аутоматски одредити начин повезивања.",
                send = "Пошаљи",
                receive = "Прими",
                selectFiles = "1. Изаберите датотеке",
                selectFilesHint = "Можете изабрати више датотека или целу фасциклу",
                selectDevice = "2. Изаберите уређај",
                selectDeviceHint = "Активни FilePulse уређаји на овој мрежи",
                refresh = "Освежи",
                dropzone = "Превуците датотеке или фасцикле овде",
                pickFiles = "Изабери датотеке",
                pickFolder = "Изабери фасциклу",
                clearFiles = "Обриши",
                searching = "Тражење телефона, рачунара и телевизора…",
                sourceHint = "Локална мрежа или заштићени P2P — аутоматски",
                receiveReady = "Спремно за пријем",
                receiveHint = "Овај рачунар је видљив FilePulse уређајима на локалној мрежи. Изаберите га на телефону или другом рачунару.",
                changeFolder = "Промени фасциклу",
                connectionHelp = "Други начин повезивања",
                hideP2p = "Сакриј P2P код",
                settings = "FilePulse подешавања",
                settingsHint = "Основна подешавања пријема и интерфејса.",
                receivedFolder = "Фасцикла примљених датотека",
                trayPreference = "Умањи FilePulse у системску палету",
                theme = "Тема",
                themeSystem = "Системска",
                themeDark = "Тамна",
                themeLight = "Светла",
                language = "Језик",
                close = "Готово",
                sendToDevice = "Пошаљи",
                online = "на мрежи",
                offline = "Отворите FilePulse на другом уређају",
                selectFilesFirst = "Прво изаберите датотеке или фасциклу"
            )
            else -> DesktopCopy(
                settingsTitle = "Settings",
                settingsStatus = "Ready to transfer",
                mainTitle = "File transfer",
                mainSubtitle = "Choose an action — FilePulse will select the connection automatically.",
                send = "Send",
                receive = "Receive",
                selectFiles = "1. Select files",
                selectFilesHint = "You can choose multiple files or an entire folder",
                selectDevice = "2. Select a device",
                selectDeviceHint = "Active FilePulse devices on this network",
                refresh = "Refresh",
                dropzone = "Drop files or folders here",
                pickFiles = "Select files",
                pickFolder = "Select folder",
                clearFiles = "Clear",
                searching = "Searching for phones, computers, and TVs…",
                sourceHint = "Local network or secure P2P — automatic",
                receiveReady = "Ready to receive",
                receiveHint = "This computer is visible to FilePulse devices on the local network. Select it on your phone or another computer.",
                changeFolder = "Change folder",
                connectionHelp = "Another connection method",
                hideP2p = "Hide P2P code",
                settings = "FilePulse settings",
                settingsHint = "Main receiving and interface options.",
                receivedFolder = "Received files folder",
                trayPreference = "Minimize FilePulse to the system tray",
                theme = "Theme",
                themeSystem = "System",
                themeDark = "Dark",
                themeLight = "Light",
                language = "Language",
                close = "Done",
                sendToDevice = "Send",
                online = "online",
                offline = "Open FilePulse on another device",
                selectFilesFirst = "Select files or a folder first"
            )
        }

    /**
     * Belarusian texts keyed by the exact English argument that localizedValue receives.
     * localizedValue looks english up here and, when no key matches, returns english itself. For
     * example, copyCode passes "Copy code", so a Belarusian reader sees "Капіяваць код".
     * sendViaP2p passes "Send via P2P", which has no key, so the same reader sees English. Keys
     * compare as whole strings, so any edit to an English argument, even to its final period,
     * stops the lookup from matching and the English text is shown.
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
     * Serbian counterpart of belarusianSecondary, consulted only for SERBIAN by the same lookup in
     * localizedValue. Both maps hold the same English keys. Keeping those key sets aligned gives
     * the two languages the same coverage, while a key present in only one map leaves the other
     * language on English. Example: cancelTransfer passes "Cancel transfer", which resolves here
     * to "Откажи пренос".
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

    /**
     * Each property uses a getter, so the text is picked again on every read. Storing these in
     * plain vals would fix them to the language in effect at construction.
     *
     * Arguments follow the localizedValue() parameter order, beginning with Russian and then English,
     * not the order used by the when-based tables.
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

    /**
     * BitTorrent stays an untranslated name in every argument. "Via BitTorrent" is in neither
     * secondary map, so Belarusian and Serbian readers get the English text "Via BitTorrent".
     */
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
     *
     * The count is inserted unformatted and without plural forms. Each language uses a "label:
     * number" layout to avoid needing plural rules, for example "Files selected: 3".
     */
    fun selectedFilesCount(count:Int):String =
        when (effectiveLanguage()) {
            // $count is inserted as plain Int text, with no locale digits or grouping. 1500 prints
            // as 1500 in every language, and zero or a negative value is shown as given, for
            // example "Выбрано файлов: 0" under RUSSIAN.
            DesktopLanguage.RUSSIAN -> "Выбрано файлов: $count"
            DesktopLanguage.SPANISH -> "Archivos seleccionados: $count"
            DesktopLanguage.PORTUGUESE -> "Arquivos selecionados: $count"
            DesktopLanguage.INDONESIAN -> "File dipilih: $count"
            DesktopLanguage.TURKISH -> "Seçilen dosya: $count"
            DesktopLanguage.HINDI -> "चुनी गई फ़ाइलें: $count"
            DesktopLanguage.UKRAINIAN -> "Вибрано файлів: $count"
            DesktopLanguage.BELARUSIAN -> "Выбрана файлаў: $count"
            // Serbian output is Cyrillic, like the Serbian DesktopCopy set. The else branch covers
            // ENGLISH and any language not listed above it.
            DesktopLanguage.SERBIAN -> "Изабрано датотека: $count"
            else -> "Files selected: $count"
        }

    /**
     * Counterpart of p2pReadyTitle for the BitTorrent path. Under AUTO with a Turkish locale this
     * returns "BitTorrent kodu hazır". With a Belarusian locale, effectiveLanguage gives
     * BELARUSIAN, the map has no "BitTorrent code is ready" key, and the English title comes back.
     */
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
     * One fixed string per language with no placeholders, so each sentence appears exactly as
     * written here. No secondary map holds this English text, so Belarusian and Serbian readers
     * get the English warning. Changing the advice means editing all eight sentences.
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
     *
     * Several languages deliberately keep the English word "relay" untranslated, matching the
     * other relay strings below.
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

    /**
     * Contrasts the option labelled by publicRelay with the one labelled by customRelay.
     * Belarusian and Serbian get the English sentence, since neither map has it.
     */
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

    /**
     * The Russian and Ukrainian labels put the Latin word relay inside Cyrillic text, and Turkish
     * also keeps relay. Belarusian and Serbian show "Public relay".
     */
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

    /**
     * Belarusian and Serbian show "Custom relay", because neither secondary map carries that key.
     */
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

    /**
     * Heading for the address input whose expected shape relayUrlExample shows. relayUrlExample is
     * the same in every language, so only this label changes when the language changes.
     */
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
     *
     * Not localized; this same sample address also appears inside relayHelpIntro and
     * invalidRelayUrl, so all three should be changed together.
     */
    val relayUrlExample:String
        get() = "https://relay.example.com/"

    /**
     * Hindi writes relay in Latin letters here. relaySettingsTitle, publicRelay, customRelay and
     * customRelayUrl write it as रिले, so both spellings appear in the Hindi interface.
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

    /**
     * Help text for choosing a relay. It is a getter rather than a stored value, so every read
     * calls localizedValue again and follows whatever it returns at that moment. The numbered
     * steps are cross-referenced by the closing sentence ("steps 2–5"), so adding, removing or
     * reordering a step means updating that range in all eight translations. The option names
     * quoted here (Public relay, Custom relay, Done) are meant to match labels shown elsewhere in
     * the UI, so rename them here when those labels change. Paragraph breaks are literal "\n\n"
     * inside each string and must stay consistent across languages. relay.example.com is an
     * example host, not a default. Hindi keeps several technical terms in English on purpose,
     * matching how they appear in the UI.
     *
     * Multi-line help text; the "\n\n" sequences separate paragraphs and the numbered steps. The
     * steps name the labels "Public relay", "Custom relay" and "Done", which must keep matching
     * publicRelay, customRelay and DesktopCopy.done in each language, or the instructions point to
     * buttons that do not exist.
     */
    val relayHelpIntro: String
        get() = localizedValue(
            "Большинству пользователей ничего настраивать не нужно — оставьте вариант «Публичный relay».\n\nСвой relay нужен, если вы хотите использовать собственный сервер для более стабильной передачи через интернет.\n\n1. Арендуйте обычный VPS с Ubuntu 22.04 или 24.04 и публичным IP-адресом.\n2. Подключите к серверу домен или поддомен, например relay.example.com.\n3. Откройте пошаговую инструкцию ниже и выполните команды установки iroh-relay.\n4. В панели VPS разрешите входящие подключения на порты 80 и 443. Если инструкция попросит открыть UDP-порт, разрешите и его.\n5. После установки убедитесь, что адрес вида https://relay.example.com/ открывается без ошибки сертификата.\n6. В FilePulse выберите «Свой relay», вставьте этот HTTPS-адрес и нажмите «Готово».\n\nЕсли вы раньше не настраивали серверы, попросите администратора или поддержку вашего VPS помочь с шагами 2–5.",
            "Most users do not need to configure anything — keep Public relay selected.\n\nUse a custom relay only when you want your own server for more reliable internet transfers.\n\n1. Rent a basic VPS with Ubuntu 22.04 or 24.04 and a public IP address.\n2. Point a domain or subdomain, such as relay.example.com, to that server.\n3. Open the step-by-step guide below and run the iroh-relay installation commands.\n4. Allow incoming traffic on ports 80 and 443 in the VPS control panel. If the guide asks for a UDP port, allow it too.\n5. After installation, verify that https://relay.example.com/ opens without a certificate warning.\n6. In FilePulse select Custom relay, paste that HTTPS address, and click Done.\n\nIf you have never configured a server, ask your administrator or VPS support to help with steps 2–5.",
            "La mayoría de los usuarios no necesita configurar nada: deja seleccionado Relay público.\n\nUsa un relay propio solo si quieres tu propio servidor para transferencias por Internet más estables.\n\n1. Contrata un VPS básico con Ubuntu 22.04 o 24.04 y una IP pública.\n2. Apunta un dominio o subdominio, como relay.example.com, al servidor.\n3. Abre la guía paso a paso y ejecuta los comandos de instalación de iroh-relay.\n4. Permite conexiones entrantes en los puertos 80 y 443; abre también el puerto UDP si la guía lo solicita.\n5. Comprueba que https://relay.example.com/ abre sin avisos de certificado.\n6. En FilePulse elige Relay propio, pega esa dirección HTTPS y pulsa Listo.\n\nSi nunca configuraste un servidor, pide ayuda al administrador o al soporte de tu VPS para los pasos 2–5.",
            "A maioria dos usuários não precisa configurar nada — mantenha Relay público selecionado.\n\nUse um relay próprio somente se quiser seu próprio servidor para transferências mais estáveis pela Internet.\n\n1. Alugue um VPS básico com Ubuntu 22.04 ou 24.04 e IP público.\n2. Aponte um domínio ou subdomínio, como relay.example.com, para o servidor.\n3. Abra o guia passo a passo e execute os comandos de instalação do iroh-relay.\n4. Libere as portas 80 e 443 no painel do VPS e também a porta UDP se o guia solicitar.\n5. Verifique se https://relay.example.com/ abre sem alerta de certificado.\n6. No FilePulse, escolha Relay próprio, cole o endereço HTTPS e toque em Concluído.\n\nSe nunca configurou um servidor, peça ajuda ao administrador ou ao suporte do VPS nos passos 2–5.",
            "Sebagian besar pengguna tidak perlu mengatur apa pun — biarkan Relay publik dipilih.\n\nGunakan relay sendiri hanya jika Anda ingin server pribadi untuk transfer internet yang lebih stabil.\n\n1. Sewa VPS dasar dengan Ubuntu 22.04 atau 24.04 dan IP publik.\n2. Arahkan domain atau subdomain, misalnya relay.example.com, ke server.\n3. Buka panduan langkah demi langkah dan jalankan perintah instalasi iroh-relay.\n4. Izinkan koneksi masuk pada port 80 dan 443; buka juga port UDP jika diminta panduan.\n5. Pastikan https://relay.example.com/ terbuka tanpa peringatan sertifikat.\n6. Di FilePulse pilih Relay sendiri, tempel alamat HTTPS, lalu tekan Selesai.\n\nJika belum pernah mengatur server, minta bantuan administrator atau dukungan VPS untuk langkah 2–5.",
            "Çoğu kullanıcının ayar yapması gerekmez — Genel relay seçili kalsın.\n\nDaha kararlı internet aktarımı için kendi sunucunuzu kullanmak istiyorsanız özel relay kurun.\n\n1. Ubuntu 22.04 veya 24.04 ve genel IP içeren temel bir VPS kiralayın.\n2. relay.example.com gibi bir alan adını sunucuya yönlendirin.\n3. Aşağıdaki adım adım kılavuzu açıp iroh-relay kurulum komutlarını çalıştırın.\n4. VPS panelinde 80 ve 443 portlarını, kılavuz isterse UDP portunu da açın.\n5. https://relay.example.com/ adresinin sertifika uyarısı olmadan açıldığını kontrol edin.\n6. FilePulse'ta Özel relay seçin, HTTPS adresini yapıştırın ve Bitti'ye basın.\n\nDaha önce sunucu kurmadıysanız 2–5. adımlar için yöneticinizden veya VPS desteğinden yardım isteyin.",
            "अधिकांश उपयोगकर्ताओं को कुछ सेट करने की आवश्यकता नहीं है — Public relay चुना रहने दें।\n\nइंटरनेट ट्रांसफ़र को अधिक स्थिर बनाने के लिए अपना सर्वर चाहिए तभी custom relay उपयोग करें।\n\n1. Ubuntu 22.04 या 24.04 और public IP वाला सामान्य VPS लें।\n2. relay.example.com जैसा domain या subdomain सर्वर पर भेजें।\n3. नीचे दिया चरण-दर-चरण गाइड खोलें और iroh-relay की installation commands चलाएँ।\n4. VPS panel में ports 80 और 443 खोलें; guide कहे तो UDP port भी खोलें।\n5. जाँचें कि https://relay.example.com/ certificate warning के बिना खुलता है।\n6. FilePulse में Custom relay चुनें, HTTPS address डालें और Done दबाएँ।\n\nयदि आपने पहले server configure नहीं किया है, तो steps 2–5 के लिए administrator या VPS support से मदद लें।",
            "Більшості користувачів нічого налаштовувати не потрібно — залиште «Публічний relay».\n\nВласний relay потрібен лише для власного сервера та стабільнішого передавання через інтернет.\n\n1. Орендуйте звичайний VPS з Ubuntu 22.04 або 24.04 і публічною IP-адресою.\n2. Спрямуйте домен або піддомен, наприклад relay.example.com, на сервер.\n3. Відкрийте покрокову інструкцію нижче та виконайте команди встановлення iroh-relay.\n4. У панелі VPS дозвольте вхідні підключення на порти 80 і 443, а також UDP-порт, якщо його вимагає інструкція.\n5. Переконайтеся, що https://relay.example.com/ відкривається без попередження про сертифікат.\n6. У FilePulse виберіть «Власний relay», вставте HTTPS-адресу та натисніть «Готово».\n\nЯкщо ви раніше не налаштовували сервери, попросіть адміністратора або підтримку VPS допомогти з кроками 2–5."
        )

    /**
     * Passes its eight translations by position, without parameter names, so position alone
     * decides the language. The order is Russian first, then English, then Spanish, Portuguese,
     * Indonesian, Turkish, Hindi and Ukrainian last. The second argument, English, is also the
     * fallback and the lookup key for the secondary maps.
     */
    val officialGuide: String
        get() = localizedValue(
            "Пошаговая инструкция",
            "Step-by-step guide",
            "Guía paso a paso",
            "Guia passo a passo",
            "Panduan langkah demi langkah",
            "Adım adım kılavuz",
            "चरण-दर-चरण गाइड",
            "Покрокова інструкція"
        )

    /**
     * The getter sits on the declaration line, but this is still a computed property, evaluated on
     * each read like the multi-line getters above. Belarusian and Serbian get "Download
     * iroh-relay".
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
    /**
     * Belarusian and Serbian get "Source code", because the key is in neither secondary map.
     */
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
     * Message text only. This object checks no address, so whatever code validates a relay URL
     * decides when this message is shown.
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
    /**
     * Same wording pattern as torrentReadyTitle, with P2P in place of BitTorrent. Belarusian and
     * Serbian show "P2P code is ready" in English.
     */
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
    /**
     * Names the receive action by its translated label, which matches copy.receive in each
     * language, for example «Получить» in Russian and Al in Turkish. If receive changes in the
     * DesktopCopy sets, this instruction keeps naming the old label until it is edited too.
     */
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
    /**
     * "Copy code" is one of the English strings that is also a secondary-map key. Belarusian
     * therefore gets "Капіяваць код" and Serbian gets "Копирај код" rather than English.
     */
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
    /**
     * Its English argument equals the "Cancel transfer" key in both secondary maps. This gives
     * Belarusian "Скасаваць перадачу" and Serbian "Откажи пренос".
     */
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
    /**
     * The English sentence, including its final period, is identical to a key in both secondary
     * maps. That match is what gives Belarusian "P2P-злучэнне было перарвана. Праверце сетку і
     * паспрабуйце яшчэ раз." instead of English.
     */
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
    /**
     * Matched by exact English text in both secondary maps, like p2pConnectionInterrupted. The
     * other seven arguments play no part in that lookup.
     */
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
        // effectiveLanguage never returns AUTO, so each call lands on a concrete branch. ENGLISH,
        // and any language without a branch of its own, takes the else path and returns english.
        DesktopLanguage.RUSSIAN -> russian
        DesktopLanguage.SPANISH -> spanish
        DesktopLanguage.PORTUGUESE -> portuguese
        DesktopLanguage.INDONESIAN -> indonesian
        DesktopLanguage.TURKISH -> turkish
        DesktopLanguage.HINDI -> hindi
        DesktopLanguage.UKRAINIAN -> ukrainian
        DesktopLanguage.BELARUSIAN -> belarusianSecondary[english] ?: english
        // For SERBIAN the same lookup runs against serbianSecondary. p2pConnectionTimedOut
        // resolves to "Уређај није одговорио на време. Проверите мрежу и покушајте поново.".
        // officialGuide's "Step-by-step guide" has no key, so it is returned in English.
        DesktopLanguage.SERBIAN -> serbianSecondary[english] ?: english
        else -> english
    }

    /**
     * effectiveLanguage() is called on every access, so a language change shows up on the next
     * read without recreating this object.
     *
     * Maps a protocol device type to a label; the comparison is exact and case-sensitive. Any
     * unrecognized, empty or differently cased value, for example "Phone" or "laptop", gets the
     * generic device label. Each list must keep five entries in the fixed order phone, tablet, tv,
     * computer, device, because indexes 0 to 4 are hard-wired below.
     */
    fun deviceType(type: String): String = when (effectiveLanguage()) {
        // A fresh list is built on every call and only one element is used. Trace: type "tv" under
        // RUSSIAN picks index 2, "Телевизор". Type "TV" under the same setting matches no branch
        // of the case-sensitive when and yields index 4, "Устройство".
        DesktopLanguage.RUSSIAN -> listOf("Телефон", "Планшет", "Телевизор", "Компьютер", "Устройство")
        DesktopLanguage.SPANISH -> listOf("Teléfono", "Tableta", "Televisor", "Computadora", "Dispositivo")
        DesktopLanguage.PORTUGUESE -> listOf("Celular", "Tablet", "Televisor", "Computador", "Dispositivo")
        DesktopLanguage.INDONESIAN -> listOf("Ponsel", "Tablet", "Televisi", "Komputer", "Perangkat")
        DesktopLanguage.TURKISH -> listOf("Telefon", "Tablet", "Televizyon", "Bilgisayar", "Cihaz")
        DesktopLanguage.HINDI -> listOf("फ़ोन", "टैबलेट", "टीवी", "कंप्यूटर", "डिवाइस")
        DesktopLanguage.UKRAINIAN -> listOf("Телефон", "Планшет", "Телевізор", "Комп’ютер", "Пристрій")
        DesktopLanguage.BELARUSIAN -> listOf("Тэлефон", "Планшэт", "Тэлевізар", "Камп'ютар", "Прылада")
        // Belarusian and Serbian have their own lists here. Device labels are therefore translated
        // for them, even though most localizedValue properties fall back to English for those two
        // languages.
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
     *
     * A concrete language shows its own displayName regardless of the current UI language. Only
     * AUTO is translated, into the effective UI language, which is itself derived from the locale
     * when AUTO is set. For example, AUTO on a system with a Turkish locale yields "Sistem dili".
     * The explicit ENGLISH branch and the else branch return the same text.
     */
    fun languageName(value: DesktopLanguage): String = if (value == DesktopLanguage.AUTO) {
        // Reached only for AUTO. The label follows the effective language rather than the locale
        // directly. With language set to RUSSIAN, languageName(DesktopLanguage.AUTO) returns
        // «Системный язык» even on a system with an English locale.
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
     *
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
            DesktopLanguage.BELARUSIAN -> "Код падключэння"
            DesktopLanguage.SERBIAN -> "Код за повезивање"
            else -> "Connection code"
        }

    /**
     * Resolves the working language. An explicit choice is returned as is; otherwise only the
     * language part of the JVM default locale is matched, lowercased first, so ru-BY gives RUSSIAN
     * and be-BY gives BELARUSIAN. The locale is read on every call, so under AUTO a later
     * Locale.setDefault shows up on the next string read. Indonesian accepts both the withdrawn
     * ISO 639 code "in" and the current "id". "uk" is the ISO 639 code for Ukrainian, not a
     * country. Any other code, such as "en" or "de", gives ENGLISH, so the result is never AUTO.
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
            "be" -> DesktopLanguage.BELARUSIAN
            "sr" -> DesktopLanguage.SERBIAN
            else -> DesktopLanguage.ENGLISH
        }

    /**
     * Has branches only up to Ukrainian, unlike p2pCodeTitle. Belarusian and Serbian readers
     * therefore see a translated connection-code title together with this English hint.
     */
    val p2pCodeHint: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Вставьте одноразовый код защищённого P2P-подключения."
            DesktopLanguage.SPANISH -> "Pega el código de conexión P2P segura de un solo uso."
            DesktopLanguage.PORTUGUESE -> "Cole o código único da conexão P2P segura."
            DesktopLanguage.INDONESIAN -> "Tempel kode sekali pakai untuk koneksi P2P aman."
            DesktopLanguage.TURKISH -> "Güvenli P2P bağlantısı için tek kullanımlık kodu yapıştırın."
            DesktopLanguage.HINDI -> "सुरक्षित P2P कनेक्शन का एक बार उपयोग होने वाला कोड चिपकाएँ।"
            // Ukrainian is the last translated branch of this table. After it, the else covers
            // English, Belarusian, Serbian and any other value.
            DesktopLanguage.UKRAINIAN -> "Вставте одноразовий код захищеного P2P-підключення."
            else -> "Paste the one-time secure P2P connection code."
        }

    /**
     * Belarusian and Serbian have no branch here and get "Open folder after receiving".
     */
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

    /**
     * The name Windows stays untranslated in each branch. Belarusian and Serbian get the English
     * label "Start with Windows".
     */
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

    /**
     * Covers the same seven translated languages as the neighbouring when tables. Other languages,
     * Belarusian and Serbian included, get the English text.
     */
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
     * Only Russian and Ukrainian have their own text here. Every other language, including
     * Spanish, Hindi, Belarusian and Serbian, receives the English sentence.
     */
    val startupUnavailable: String
        get() = when (effectiveLanguage()) {
            DesktopLanguage.RUSSIAN -> "Автозапуск доступен только в собранном Windows-приложении"
            DesktopLanguage.UKRAINIAN -> "Автозапуск доступний лише у зібраному застосунку Windows"
            else -> "Startup is available only in the packaged Windows application"
        }

    /**
     * Names the same two ways of receiving as receiveHint in copy and p2pCodeHint: being chosen
     * from another device, or using a one-time P2P code. Belarusian and Serbian get the English
     * sentence.
     */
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
     * Short action label. Languages without a branch, Belarusian and Serbian among them, see
     * "Paste".
     */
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

    /**
     * Status text with no placeholder for a sender name, so it reads the same whoever is sending.
     * Belarusian and Serbian get the English text.
     */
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

    /**
     * Matches the wording that opens sourceHint in each language, for example «Локальная сеть» in
     * Russian and Yerel ağ in Turkish. Editing one of them leaves the other with the old phrase.
     */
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
}
