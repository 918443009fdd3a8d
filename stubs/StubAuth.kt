// A small stand-in for the app's server (api.php), for the tests and the start command:
// accounts — sign in, session restore, sign out, registration, the public trainer list, approvals.
package ro.quavirix.stubs

fun authReply(c: Call, u: User, s: Sess) = obj(
    "user" to obj("id" to u.id, "email" to u.email, "role" to u.role, "is_demo" to u.isDemo),
    "profile" to profileJson(c.data, c.data.profileOf(u)),
    "csrf_token" to s.csrf,
)

fun StubServer.authRoutes() {
    post("auth_login", public = true) { c ->
        val u = c.data.user(c.txt("email") ?: "")
        if (u == null || u.password != c.txt("password")) throw StubError(401, "Email sau parolă incorectă.")
        when (u.status) {
            "PENDING" -> throw StubError(403, "Contul tău așteaptă aprobarea unui superadmin.")
            "REJECTED" -> throw StubError(403, "Contul tău a fost respins.")
        }
        // access_type is accepted as sent (even ""); the role comes from the account
        authReply(c, u, openSession(c, u))
    }
    get("auth_me") { c -> authReply(c, c.user, c.session!!) }
    post("auth_logout") { c -> sessions.remove(c.session!!.id); obj("ok" to true) }

    post("auth_register", public = true) { c ->
        val first = c.txt("first_name")?.trim().orEmpty(); val last = c.txt("last_name")?.trim().orEmpty()
        val email = c.txt("email")?.trim().orEmpty(); val password = c.txt("password").orEmpty()
        val type = c.txt("account_type")
        if (first.isEmpty() || last.isEmpty()) throw StubError(400, "Completează numele și prenumele.")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw StubError(400, "Adresa de email nu este validă.")
        if (password.length < 6) throw StubError(400, "Parola trebuie să aibă cel puțin 6 caractere.")
        if (type !in listOf("CLIENT", "SOLO", "ADMIN")) throw StubError(400, "Tip de cont invalid.")
        if (c.data.user(email) != null) throw StubError(409, "Există deja un cont cu acest email.")
        val trainer = c.int("trainer_id")?.takeIf { it > 0 && type == "CLIENT" }
        if (trainer != null && c.data.users.none { it.id == trainer && it.role == "ADMIN" && it.status == "ACTIVE" })
            throw StubError(400, "Antrenorul ales nu există.")
        val u = User(c.data.nextId(), email, password, type!!, "PENDING").also { c.data.users += it }
        c.data.profiles += Profile(c.data.nextId(), u.id, first, last, c.txt("phone")?.trim()?.ifEmpty { null }, trainerId = trainer)
        obj("ok" to true)
    }

    get("trainers_public", public = true) { c ->
        arr(c.data.users.filter { it.role == "ADMIN" && it.status == "ACTIVE" }.map { u ->
            val p = c.data.profileOf(u)
            obj("id" to u.id, "first_name" to p.firstName, "last_name" to p.lastName, "business_name" to p.businessName)
        })
    }

    get("approvals_list") { c ->
        if (c.user.role != "SUPERADMIN") throw StubError(403, "Doar superadminul aprobă conturi.")
        arr(c.data.users.filter { it.status == "PENDING" }.map { u ->
            val p = c.data.profileOf(u)
            obj("id" to u.id, "email" to u.email, "role" to u.role, "first_name" to p.firstName, "last_name" to p.lastName)
        })
    }
    post("approval_decide") { c ->
        if (c.user.role != "SUPERADMIN") throw StubError(403, "Doar superadminul aprobă conturi.")
        val u = c.data.users.firstOrNull { it.id == c.int("user_id") && it.status == "PENDING" }
            ?: throw StubError(404, "Contul nu a fost găsit.")
        when (c.txt("do")) {
            "approve" -> { u.status = "ACTIVE"; c.data.notify(u.id, "approval", "Cont aprobat", "Contul tău a fost aprobat. Bine ai venit!") }
            "reject" -> u.status = "REJECTED"
            else -> throw StubError(400, "Decizie invalidă.")
        }
        obj("ok" to true)
    }
}
