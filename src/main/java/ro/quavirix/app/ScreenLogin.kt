/*
 * Shows either a login form or a registration form, switching on a remembered flag, and draws the
 * server sheet on top when a second flag is set. Both flags are handed down as MutableState, so
 * the child forms flip them directly instead of through callbacks. The login form sends the typed
 * credentials and the chosen account type to Auth.login in a coroutine, disables its button while
 * that runs, and shows any exception message under the fields. The registration form loads the
 * public trainer list once, gathers its fields, and passes every field state to
 * RegisterSubmitAction. When the success state it also passes holds a message, a dialog shows it
 * and returns to login.
 */
package ro.quavirix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Autentificare (și, de aici, înregistrare și schimbarea serverului); afișat cât timp Auth.state e LOGGED_OUT. */
@Composable
fun LoginScreen() {
    // When true, the registration form replaces the login form; RegisterForm's onBack sets it back
    // to false.
    val register = remember { mutableStateOf(false) }
    val showServer = remember { mutableStateOf(false) }
    if (register.value) RegisterForm { register.value = false }
    else LoginForm(register, showServer)
    // The server sheet is drawn in addition to whichever form is showing, not instead of it, and
    // closing it only clears this flag.
    if (showServer.value) ServerSheet { showServer.value = false }
}

@Composable
private fun LoginForm(register: MutableState<Boolean>, showServer: MutableState<Boolean>) {
    val scope = rememberCoroutineScope()
    // The email is prefilled from Prefs, but the password always starts empty.
    val email = remember { mutableStateOf(Prefs.email) }
    val password = remember { mutableStateOf("") }
    // A stored access type that is an empty string falls back to "CLIENT", so the picker always
    // starts on a real type.
    val type = remember { mutableStateOf(Prefs.accessType.ifEmpty { "CLIENT" }) }
    val typeMenu = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    // Null means no message; the Text under the fields is only composed when this holds a value.
    val error = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Spacer(Modifier.height(40.dp))
        Text("QuaviRix", fontSize = 30.sp, fontWeight = FontWeight.Bold, color = Accent)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(email.value, { email.value = it }, label = { Text("Email") }, singleLine = true,
            modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(password.value, { password.value = it }, label = { Text("Parolă") }, singleLine = true,
            modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
        Spacer(Modifier.height(6.dp))
        AccountTypePicker(type, typeMenu)
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        Spacer(Modifier.height(12.dp))
        Button(
            enabled = !loading.value,
            onClick = {
                loading.value = true; error.value = null
                scope.launch {
                    // Only the email is trimmed; the password is sent exactly as typed, spaces
                    // included.
                    try { Auth.login(email.value.trim(), password.value, type.value) }
                    catch (e: Exception) { error.value = e.message }
                    // Runs after both success and failure, so the button is enabled again either
                    // way.
                    loading.value = false
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) {
            // While loading, the spinner replaces the label, and the button itself is disabled
            // through enabled.
            if (loading.value) CircularProgressIndicator(Modifier.height(22.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Autentificare")
        }
        TextButton(onClick = { register.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Creează cont") }
        // The handler only receives the showServer flag; the sheet is drawn by LoginScreen, not
        // here.
        TextButton(onClick = ShowServerOnClick(showServer), modifier = Modifier.fillMaxWidth()) { Text("Schimbă serverul") }
    }
}

/** Tipul contului: Client / Fitness Solo / Antrenor. */
@Composable
private fun AccountTypePicker(type: MutableState<String>, typeMenu: MutableState<Boolean>) {
    // The Box anchors the dropdown under the button. The type and menu states belong to the
    // caller, so login and registration each keep their own selection.
    Box {
        OutlinedButton(onClick = OpenTypeMenu(typeMenu), modifier = Modifier.fillMaxWidth()) { RegisterTypeLabel(type) }
        // The menu shows while typeMenu is true, and dismissing it outside any item goes through
        // CloseTypeMenu.
        DropdownMenu(typeMenu.value, CloseTypeMenu(typeMenu)) {
            DropdownMenuItem(text = { Text("Client (cu antrenor)") }, onClick = SelectClientType(type, typeMenu))
            DropdownMenuItem(text = { Text("Fitness Solo (fără antrenor)") }, onClick = SelectSoloType(type, typeMenu))
            DropdownMenuItem(text = { Text("Antrenor") }, onClick = SelectAdminType(type, typeMenu))
        }
    }
}

@Composable
private fun RegisterForm(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    // Unlike login, registration always starts on "CLIENT" and ignores the stored type.
    val type = remember { mutableStateOf("CLIENT") }
    val typeMenu = remember { mutableStateOf(false) }
    // Null means no trainer is chosen; this is also the value shown as "no trainer assigned".
    val trainerId = remember { mutableStateOf<Int?>(null) }
    val trainerMenu = remember { mutableStateOf(false) }
    val trainers = remember { mutableStateOf<List<PublicTrainer>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // A non-null value opens the account-created dialog at the end of this form.
    val success = remember { mutableStateOf<String?>(null) }
    // A failed list leaves only the "no trainer" choice.
    LaunchedEffect(Unit) {
        try {
            // Each trainer object becomes a PublicTrainer; an object with no readable id gets id
            // 0.
            trainers.value = Api.getArrayRaw("trainers_public").objs().map {
                PublicTrainer(it.intOr("id") ?: 0, it.str("first_name"), it.str("last_name"), it.str("business_name"))
            }
        } catch (_: Exception) { }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text("Cont nou", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // Four plain text fields are built from label/state pairs. Each writes straight into its
        // own state, and none sets a special keyboard.
        listOf("Prenume" to firstName, "Nume" to lastName, "Email" to email, "Telefon" to phone).forEach { (label, v) ->
            OutlinedTextField(v.value, { v.value = it }, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(6.dp))
        }
        OutlinedTextField(password.value, { password.value = it }, label = { Text("Parolă") }, singleLine = true,
            modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
        Spacer(Modifier.height(6.dp))
        AccountTypePicker(type, typeMenu)
        // Only a client has a trainer.
        if (type.value == "CLIENT") {
            Spacer(Modifier.height(6.dp))
            Box {
                OutlinedButton(onClick = { trainerMenu.value = true }, modifier = Modifier.fillMaxWidth()) {
                    // The label looks the chosen id up in the loaded list. With no choice, or
                    // before the list arrives, nothing matches and the fallback text shows.
                    val t = trainers.value.firstOrNull { it.id == trainerId.value }
                    // A trainer's business name is preferred; the full name is used only when the
                    // business name is null.
                    Text(t?.let { it.businessName ?: it.fullName } ?: "— Fără antrenor atribuit —")
                }
                DropdownMenu(trainerMenu.value, { trainerMenu.value = false }) {
                    TrainerDropdownItems(trainerId, trainerMenu, trainers)
                }
            }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        Spacer(Modifier.height(12.dp))
        Button(
            enabled = !loading.value,
            onClick = RegisterSubmitAction(scope, loading, error, firstName, lastName, email, password, phone, type,
                // The trainer is sent only for a client.
                if (type.value == "CLIENT") trainerId else mutableStateOf(null), success),
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) { RegisterButtonContent(loading) }
        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Înapoi la autentificare") }
    }
    // Both the OK button and dismissing the dialog call onBack, so after a successful registration
    // the user always returns to login.
    success.value?.let { msg ->
        AlertDialog(
            onDismissRequest = onBack,
            confirmButton = { TextButton(onClick = onBack) { Text("OK") } },
            title = { Text("Cont creat") },
            text = { Text(msg) }
        )
    }
}
