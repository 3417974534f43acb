package com.elnedex.filepulse.desktop

/**
 * Holds the desktop UI strings. Each property passes one translation per language to
 * localizedValue in a fixed positional order: Russian, English, Spanish, Portuguese, Indonesian,
 * Turkish, Hindi, Ukrainian. Any new property must keep that order and count, because a swapped or
 * missing argument would show the wrong language's text.
 */
class DesktopI18n {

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
     * Label for the guide that step 3 of relayHelpIntro calls the "step-by-step guide below". Keep
     * the wording in each language close to that phrase so users can match the label to the
     * instruction. Like relayHelpIntro, it is read through a getter and uses the same
     * eight-language argument order.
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

}
