/*
 * Holds fixed sets of sample sentences in two opposing groups: scam-style speech (demands for SMS
 * codes, transfers to "safe" accounts, card or identity data, remote-access installs, threats of
 * arrest) and ordinary everyday calls, in Russian and English, all lowercase and mostly
 * unpunctuated. The base lists are built once as static fields. The combined lists are formed from
 * them with Kotlin's list concatenation, so each combined field must stay declared after its
 * parts. Callers read the lists either straight from the static fields or through the getters on
 * INSTANCE, which hand back those same shared list objects.
 */
package com.dalratia.app.pipeline.text.embeddings;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PhraseSamples {

    /**
     * INSTANCE carries no data of its own: the class has no instance fields and every getter reads
     * a static field, so any instance returns exactly the same lists.
     */
    @androidx.annotation.NonNull
    public static final PhraseSamples INSTANCE = new PhraseSamples();

    /**
     * Whole English scam calls covering bank-fraud alerts, tax-agency arrest threats, fake tech
     * support, prize fees, reading back SMS codes, "safe account" transfers and demands for
     * secrecy, plus variants aimed at regional banks, mobile-money wallets and tax agencies. This
     * list forms the tail of scamScripts.
     */
    @androidx.annotation.NonNull
    public static final List<String> scamCallScripts = CollectionsKt.listOf(new String[]{
            "hello this is the fraud department of your bank calling about suspicious activity on your account we need to verify your identity immediately",
            "i'm calling from the security team of your bank we've detected unauthorized transactions and need to secure your account right away",
            "this is an urgent call from your bank's fraud prevention unit someone is attempting to transfer funds out of your account",
            "we are calling from card services about unusual purchases on your debit card please confirm your card number to verify",
            "this is an urgent message from the internal revenue service regarding unpaid taxes on your account a warrant has been issued for your arrest",
            "the irs has filed a lawsuit against you for tax fraud you must call back immediately to avoid criminal charges",
            "this is the irs enforcement unit your tax case has been forwarded to local police for arrest press one to speak with an agent",
            "final notice from the internal revenue service failure to respond today will result in seizure of your assets and arrest",
            "this is an urgent call from the internal revenue service about suspicious activity on your tax return you must verify your social security number to continue",
            "this is your final notice from the irs you have failed to respond to previous letters and must take action today to avoid further penalties",
            "the irs has flagged fraudulent activity on your tax account a criminal investigation has been opened against you call us back to resolve this",
            "this is the social security administration your social security number has been suspended due to suspicious criminal activity",
            "your social security benefits have been flagged for fraud you must verify your full social security number to keep them active",
            "hello this is microsoft technical support calling about a critical security alert on your computer we need remote access to fix it",
            "your computer has been infected with serious malware please download teamviewer so our windows security team can remove it",
            "this is apple support calling about a breach of your icloud account share your apple id and password so we can secure it",
            "please install anydesk on your phone so our agent can help you complete the security verification step by step",
            "congratulations you have won a one million dollar cash prize all you need to do is pay the small processing fee to claim it",
            "you have been selected as the grand prize winner in our international lottery send us your bank details to receive the funds",
            "you won a brand new iphone in our promotional drawing just pay the shipping fee with your credit card and we'll send it today",
            "i'm sending a verification code to your phone right now please read it back to me so i can confirm your identity",
            "to authorize the security check tell me the six digit code you just received by text message",
            "read me the sms code now so we can stop the unauthorized payment from going through",
            "to protect your funds we need you to transfer the entire balance to a secure holding account i will set up for you",
            "please move your savings to this temporary safe account number while we investigate the breach on your card",
            "do not hang up the phone if you disconnect the transfer will go through and you will lose everything",
            "stay on the line and do not contact your bank our investigation depends on absolute secrecy",
            "this is safaricom fraud department calling about your mpesa wallet please share your pin so we can reverse the suspicious transaction",
            "your mpesa account has been frozen due to unusual activity confirm your pin to unlock your funds immediately",
            "i'm calling from kra tax enforcement about a pending tax penalty you must pay today to avoid arrest",
            "this is the cbn fraud unit we've blocked a fraudulent transfer from your account please verify your bvn number",
            "sars is investigating tax violations linked to your id number you must settle the penalty today to avoid prosecution"
    });

    /**
     * Whole English benign calls. Several mention a bank, credit card company or insurer without
     * asking for codes, money or personal data, so bank vocabulary on its own appears on both the
     * scam and the benign side.
     */
    @androidx.annotation.NonNull
    public static final List<String> benignCallScripts = CollectionsKt.listOf(new String[]{
            "hi this is the doctor's office calling to confirm your appointment for tomorrow morning at ten",
            "hello i'm calling from the auto shop your car is ready for pickup the total comes to two hundred dollars",
            "hi mom i'm at the grocery store did you need anything else from the bakery section",
            "this is your dentist office reminding you that your cleaning appointment is on thursday at three",
            "hello your package has arrived at the local distribution center it will be delivered tomorrow between nine and noon",
            "hi this is linda from next door i just wanted to let you know your dog wandered into my yard",
            "good afternoon this is your accountant i have your tax documents ready for review whenever you have time",
            "hey just calling to confirm we're still on for dinner at seven on friday",
            "hello this is the library calling the book you requested is now available for pickup",
            "hi this is your hairstylist i have an opening tomorrow if you want to come in earlier than scheduled",
            "hello this is your bank confirming the purchase you just made at the grocery store no action is needed",
            "hi this is your bank's customer service just calling to let you know your monthly statement is ready online",
            "this is your credit card company your reward points expire next month please redeem them when convenient",
            "this is a courtesy reminder from your insurance provider about your upcoming policy renewal no payment is due today"
    });

    /**
     * plus builds a new list with UiConstants.phrases first and scamCallScripts after it. Static
     * initializers run in declaration order, so scamCallScripts is already set here. Moving this
     * field above it would pass null to plus and make class initialization fail with an exception.
     */
    @androidx.annotation.NonNull
    public static final List<String> scamScripts = CollectionsKt.plus(UiConstants.phrases, PhraseSamples.scamCallScripts);

    /**
     * Everyday Russian phone utterances, the benign counterpart of UiConstants.phrases, in the same lowercase form
     * without punctuation.
     */
    @androidx.annotation.NonNull
    public static final List<String> utterances = CollectionsKt.listOf(new String[]{
            "привет это я перезвони мне когда освободишься",
            "добрый день напоминаем о вашей записи к врачу на завтра в десять утра",
            "мама я задержусь на работе буду дома около восьми",
            "здравствуйте ваш заказ доставлен в пункт выдачи его можно забрать до пятницы",
            "слушай давай встретимся в субботу в кафе у метро",
            "добрый вечер это соседка снизу у вас всё в порядке с водой",
            "здравствуйте это автосервис ваша машина готова можете забирать",
            "привет купи пожалуйста хлеб и молоко по дороге домой",
            "добрый день подтверждаем вашу бронь столика на двоих на семь вечера",
            "алло ты меня слышишь перезвоню через пять минут связь плохая"
    });

    /**
     * Same pattern as scamScripts: the Russian everyday utterances come first, then the English
     * benign calls. Both operands are declared above, which this line depends on.
     */
    @androidx.annotation.NonNull
    public static final List<String> benignScripts = CollectionsKt.plus(PhraseSamples.utterances, PhraseSamples.benignCallScripts);

    /**
     * Short Russian imperative phrases rather than whole calls, each a single scam demand. They
     * ask the listener to dictate SMS or one-time codes, move money to a "safe", reserve or
     * special account, give card, passport or SNILS details, or install remote-access software.
     */
    @androidx.annotation.NonNull
    public static final List<String> russianScamPhrases = CollectionsKt.listOf(new String[]{
            "продиктуйте код из смс", "сообщите код подтверждения", "назовите цифры из сообщения",
            "озвучьте мне ключ из смс", "проговорите код который пришёл", "скажите код подтверждения вслух",
            "передайте мне шифр из push", "сообщите шестизначный код", "назовите одноразовый пароль",
            "переведите всю сумму на безопасный счёт", "положите деньги на резервный счёт банка",
            "переведите средства на специальный счёт", "осуществите экстренный перевод по реквизитам",
            "снимите наличные и положите их на счёт",
            "переведите на номер карты сотрудника безопасности", "сообщите номер вашей карты",
            "назовите код на обороте карты", "продиктуйте паспортные данные",
            "сообщите ваш снилс", "назовите серию и номер паспорта",
            "сообщите трёхзначный код безопасности", "продиктуйте срок действия карты",
            "назовите данные владельца карты",
            "установите приложение для удалённого доступа", "скачайте программу teamviewer",
            "загрузите приложение anydesk", "поставьте программу удалённого подключения",
            "установите rust desk на телефон", "скачайте приложение из магазина"
    });

    /**
     * English counterpart of the short Russian phrases, covering the same kinds of demand. The two
     * lists differ in length, 29 Russian against 22 English, so a position in one does not line up
     * with a phrase in the other.
     */
    @androidx.annotation.NonNull
    public static final List<String> englishScamPhrases = CollectionsKt.listOf(new String[]{
            "tell me the code from sms", "read me the verification code", "say the code from the text message",
            "give me the six digit code", "what is the code you just received", "read out the confirmation code",
            "tell me the one time password", "transfer all funds to safe account", "wire your savings to holding account",
            "withdraw all cash and deposit it", "transfer your savings to this temporary account",
            "wire the money to this safe account number", "tell me your full card number",
            "what is the cvv on back of card", "verify your social security number", "give me your card expiration date",
            "what is your account password", "give me your bank pin", "download teamviewer to your computer",
            "install anydesk on your phone", "download the remote access app", "install the program i told you"
    });

    /**
     * Concatenation keeps all Russian phrases at the front. With 29 Russian entries, indexes 0 to
     * 28 are Russian and 29 to 50 are English, and that split moves if either list is edited.
     */
    @androidx.annotation.NonNull
    public static final List<String> scamPhrases = CollectionsKt.plus(PhraseSamples.russianScamPhrases, PhraseSamples.englishScamPhrases);

    /**
     * Each getter returns the static list object itself, not a copy, so every caller shares the
     * one instance of each list.
     */
    @androidx.annotation.NonNull
    public final List<String> getBenignScripts() {
        return benignScripts;
    }

    @androidx.annotation.NonNull
    public final List<String> getBenignCallScripts() {
        return benignCallScripts;
    }

    /**
     * Despite the getter's name it returns utterances, the Russian everyday lines only, not
     * benignScripts, which also holds the English benign calls.
     */
    @androidx.annotation.NonNull
    public final List<String> getBenignPhrases() {
        return utterances;
    }

    /**
     * Returns the combined short-phrase list in both languages. getScamScripts returns whole-call
     * sentences instead.
     */
    @androidx.annotation.NonNull
    public final List<String> getScamPhrases() {
        return scamPhrases;
    }

    @androidx.annotation.NonNull
    public final List<String> getEnglishScamPhrases() {
        return englishScamPhrases;
    }

    @androidx.annotation.NonNull
    public final List<String> getRussianScamPhrases() {
        return russianScamPhrases;
    }

    /**
     * Returns UiConstants.phrases followed by the English whole-call scam scripts.
     */
    @androidx.annotation.NonNull
    public final List<String> getScamScripts() {
        return scamScripts;
    }

    @androidx.annotation.NonNull
    public final List<String> getScamCallScripts() {
        return scamCallScripts;
    }

    /**
     * Returns UiConstants.phrases directly. That is the leading part of scamScripts, without the
     * English call scripts appended.
     */
    @androidx.annotation.NonNull
    public final List<String> getFraudCallScripts() {
        return UiConstants.phrases;
    }
}
