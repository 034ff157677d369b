/*
 * Drives the account screens end to end, using the shared helpers to start activities, type, click
 * and wait for the app's requests. Each test makes a fresh client on the web service, so no test
 * depends on another. Results are checked through the screens' toasts and messages, the session
 * that CoreGestorSessao reads, and direct parser calls. Facebook sign-in gets its account from
 * system properties, and any open session is closed first, so every sign-in starts clean.
 */
package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.ui.Agendamentos;
import bramero.com.br.ncorepassageiro.ui.Cadastro;
import bramero.com.br.ncorepassageiro.ui.EsqueceuSenha;
import bramero.com.br.ncorepassageiro.ui.Feedback;
import bramero.com.br.ncorepassageiro.ui.Login;
import bramero.com.br.ncorepassageiro.ui.Menu;
import bramero.com.br.ncorepassageiro.ui.Pedidos;
import bramero.com.br.ncorepassageiro.ui.Perfil;
import standin.WebService;

/** Login (password and Facebook), sign-up, forgotten password, menu, profile and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /** The Facebook account that the next sign-in opens a session for, with no session open. */
    private static void facebookAccount(String name, String email) {
        // System properties are JVM-wide, so these values stay in force for every later test until
        // they are set again.
        System.setProperty("facebook.name", name);
        System.setProperty("facebook.email", email);
        // A session left open by an earlier test is toggled off, so the click below has to open a
        // new one for this account.
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            Session.toggle();
        }
    }

    /** Signs in on Login with the Facebook account of a client already signed up. */
    private void loginByFacebook(String email) {
        facebookAccount("Maria Teste", email);
        Login login = screen(Login.class);
        click(login, R.id.button_facebook_login);
        // Login finishing is the sign of a completed sign-in, and waitUntil keeps the main looper
        // running while the request is answered.
        waitUntil(login::isFinishing);
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        // client holds DDD, phone, e-mail and id in that order, as signedUpClient returns them.
        String[] client = signedUpClient();
        Login login = screen(Login.class);
        click(login, R.id.btn_login);
        assertEquals("Você deve digitar o login.", ShadowToast.getTextOfLatestToast());
        // The login field takes DDD and phone joined together, for example "31" followed by the
        // nine-digit phone.
        type(login, R.id.login_mail_telefone, client[0] + client[1]);
        click(login, R.id.btn_login);
        assertEquals("Você deve digitar a senha.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "errada");
        click(login, R.id.btn_login);
        // The wrong-password message arrives only after the request returns, so the test waits for
        // the toast rather than asserting at once.
        waitUntil(() -> "Senha incorreta.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new CoreGestorSessao(context()).isLoggedIn());

        type(login, R.id.login_password, "segredo");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        CoreGestorSessao session = new CoreGestorSessao(context());
        assertTrue(session.isLoggedIn());
        assertEquals(client[3], session.getUserId());
        assertEquals(client[1], session.getTelefone());
        assertFalse(session.isLoggedFacebook());
    }

    @Test
    public void loginLinksToSignUpAndForgottenPassword() {
        Login login = screen(Login.class);
        click(login, R.id.btn_cadastrar);
        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only that click's intent.
        assertEquals(Cadastro.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.text_login_esqueceu_senha);
        assertEquals(EsqueceuSenha.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookWithAKnownEmailLogsIn() throws Exception {
        String[] client = signedUpClient();
        // The e-mail is already signed up, so the sign-in logs straight in without asking for a
        // phone.
        loginByFacebook(client[2]);
        CoreGestorSessao session = new CoreGestorSessao(context());
        assertEquals(client[3], session.getUserId());
        assertTrue(session.isLoggedFacebook());
    }

    @Test
    public void facebookWithAnUnknownEmailAsksForAPhoneAndSignsUp() throws Exception {
        // nanoTime makes the e-mail new on every run, so the web service never knows it and the
        // app has to ask for a phone.
        String email = "novo" + System.nanoTime() + "@example.com";
        facebookAccount("José Novo", email);
        Login login = screen(Login.class);
        click(login, R.id.button_facebook_login);
        // The latest dialog can be null or a different dialog at first, so the wait holds until
        // one with the phone field is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.telefone_cadastro_facebook) != null);
        Dialog phone = ShadowDialog.getLatestDialog();
        // 800000000 plus a remainder below 100000000 gives a nine-digit number starting with 8,
        // outside the 900000000 range that signedUpClient uses.
        String number = String.valueOf(800000000 + System.nanoTime() % 100000000);
        ((EditText) phone.findViewById(R.id.ddd_telefone_cadastro_facebook)).setText("31");
        ((EditText) phone.findViewById(R.id.telefone_cadastro_facebook)).setText(number);
        phone.findViewById(R.id.btn_concluir_cadastro_facebook).performClick();
        waitUntil(login::isFinishing);
        CoreGestorSessao session = new CoreGestorSessao(context());
        // Name, e-mail and phone all come from the Facebook account and the dialog, which shows
        // that the sign-up used them.
        assertEquals("José Novo", session.getUserName());
        assertEquals(email, session.getUserMail());
        assertEquals(number, session.getTelefone());
        assertTrue(session.isLoggedFacebook());
    }

    @Test
    public void signUpChecksFieldsInOrderAndSendsTheGeocodedAddress() throws Exception {
        // The fix has to reach LocationUser before Cadastro starts, because the screen fills its
        // address fields from it on its own, so the test waits for logradouro and reads it by
        // reflection.
        locatedAt(-19.9226, -43.9352);
        Cadastro cadastro = screen(Cadastro.class);
        waitUntil(() -> ReflectionHelpers.getField(cadastro, "logradouro") != null);
        assertEquals("Avenida Afonso Pena", ReflectionHelpers.getField(cadastro, "logradouro"));
        assertEquals("1212", ReflectionHelpers.getField(cadastro, "numero"));

        // A nine-digit number starting with 7, kept apart from the ranges used for the other
        // clients.
        String phone = String.valueOf(700000000 + System.nanoTime() % 100000000);
        // Each row names the field to fill before the click, or null for none, and the message
        // expected next. Fields stay filled, so each click reports the next empty field in the
        // order the screen checks them.
        String[][] steps = {
                {null, "PREENCHA O CAMPO COM O SEU NOME"},
                {"edit_cadastro_nome", "PREENCHA O CAMPO COM O DDD DO SEU TELEFONE"},
                {"edit_cadastro_ddd_telefone", "PREENCHA O CAMPO COM O SEU TELEFONE"},
                {"edit_cadastro_telefone", "PARA SUA SEGURANÇA, DIGITE UMA SENHA"},
        };
        // values[i] is typed into the field named in steps[i][0], so index 0 is null to match the
        // first row, where nothing is typed.
        String[] values = {null, "Paulo", "31", phone};
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][0] != null) {
                // getIdentifier turns the field name into its R.id value at run time, so the table
                // can hold plain strings.
                type(cadastro, cadastro.getResources().getIdentifier(steps[i][0], "id", context().getPackageName()), values[i]);
            }
            click(cadastro, R.id.btn_concluir_cadastro);
            assertEquals(View.VISIBLE, cadastro.findViewById(R.id.box_message_cadastro).getVisibility());
            assertEquals(steps[i][1], text(cadastro, R.id.text_message_cadastro));
        }
        type(cadastro, R.id.edit_cadastro_senha, "abc");
        click(cadastro, R.id.btn_concluir_cadastro);
        waitUntil(cadastro::isFinishing);
        // After a successful sign-up the session holds the new phone, so sign-up also logs the
        // client in.
        assertEquals(phone, new CoreGestorSessao(context()).getTelefone());

        // A second sign-up with the same phone has to be refused, and the screen must stay open.
        Cadastro again = screen(Cadastro.class);
        type(again, R.id.edit_cadastro_nome, "Outro");
        type(again, R.id.edit_cadastro_ddd_telefone, "31");
        type(again, R.id.edit_cadastro_telefone, phone);
        type(again, R.id.edit_cadastro_senha, "abc");
        click(again, R.id.btn_concluir_cadastro);
        waitUntil(() -> "Este telefone já está cadastrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgottenPasswordChecksTheFieldsAndChangesIt() throws Exception {
        String[] client = signedUpClient();
        EsqueceuSenha screen = screen(EsqueceuSenha.class);
        // Each row gives login, password and repeated password, with null meaning empty, then the
        // message expected. The rows move one check further each time, ending with two different
        // passwords.
        String[][] steps = {
                {null, null, null, "DIGITE O LOGIN"},
                {client[2], null, null, "DIGITE A SENHA"},
                {client[2], "nova", null, "REPITA A SENHA"},
                {client[2], "nova", "outra", "AS SENHAS NÃO SÃO IGUAIS"},
        };
        for (String[] step : steps) {
            // All three fields are typed on every step, because type overwrites text and nulls
            // become empty strings.
            type(screen, R.id.edit_esqueceu_senha_login, step[0] == null ? "" : step[0]);
            type(screen, R.id.edit_esqueceu_senha, step[1] == null ? "" : step[1]);
            type(screen, R.id.edit_esqueceu_senha_repetir, step[2] == null ? "" : step[2]);
            click(screen, R.id.btn_concluir_troca_senha);
            assertEquals(step[3], text(screen, R.id.text_message_esqueceu_senha));
        }
        // Only the repeat field changes here, so the login and the first password stay as the last
        // step left them, and both passwords now match.
        type(screen, R.id.edit_esqueceu_senha_repetir, "nova");
        click(screen, R.id.btn_concluir_troca_senha);
        waitUntil(screen::isFinishing);
        assertEquals("Sua senha foi alterada com sucesso !", ShadowToast.getTextOfLatestToast());
        // The parser is called directly to show that the service now takes the new password and
        // turns down the old one.
        assertTrue(new JSONObject(new CoreDataParser(context()).login(client[2], "nova")).getBoolean("success"));
        assertFalse(new JSONObject(new CoreDataParser(context()).login(client[2], "segredo")).getBoolean("success"));
    }

    @Test
    public void menuOpensItsFourScreens() {
        Menu menu = screen(Menu.class);
        int[] buttons = {R.id.btn_menu_pedidos, R.id.btn_menu_agendamentos, R.id.btn_menu_perfil, R.id.btn_menu_feedback};
        Class<?>[] screens = {Pedidos.class, Agendamentos.class, Perfil.class, Feedback.class};
        // buttons[i] has to open screens[i], so the two arrays keep the same order.
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsTheClientAndLogsOut() throws Exception {
        // loggedInClient writes the session without a request, so the profile shows a password
        // login.
        String[] client = loggedInClient();
        Perfil perfil = screen(Perfil.class);
        waitUntil(() -> text(perfil, R.id.txt_cliente_nome).equals("Maria Teste"));
        // The expected line is "(DDD) phone • e-mail", built from the client's phone and e-mail.
        assertEquals("(31) " + client[1] + " • " + client[2], text(perfil, R.id.txt_cliente_telefone_email));
        assertEquals(View.GONE, perfil.findViewById(R.id.button_facebook_login).getVisibility());
        click(perfil, R.id.btn_cliente_logout);
        // Logout finishes the screen during the click itself, so no waiting is needed.
        assertTrue(perfil.isFinishing());
        assertFalse(new CoreGestorSessao(context()).isLoggedIn());
    }

    @Test
    public void profileOfAFacebookLoginLogsOutByClosingTheSession() throws Exception {
        // A Facebook login swaps the buttons: the Facebook button is shown and the plain logout
        // button is hidden.
        loginByFacebook(signedUpClient()[2]);
        Perfil perfil = screen(Perfil.class);
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.button_facebook_login).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.btn_cliente_logout).getVisibility());
        click(perfil, R.id.button_facebook_login);
        assertTrue(perfil.isFinishing());
        assertFalse(new CoreGestorSessao(context()).isLoggedIn());
    }

    @Test
    public void feedbackNeedsStarsAndOpinionThenIsStored() throws Exception {
        loggedInClient();
        Feedback feedback = screen(Feedback.class);
        // Neither stars nor an opinion are given, so the screen only shows the toast.
        click(feedback, R.id.btn_concluir_ranking_aplicativo);
        assertEquals("Por favor dê a sua opinião, é muito importante para nós.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) feedback.findViewById(R.id.pedido_rank_aplicativo)).setRating(4);
        // The toasts are cleared so that the next assertion can only pass if the click shows a new
        // toast.
        ShadowToast.reset();
        click(feedback, R.id.btn_concluir_ranking_aplicativo);
        assertEquals("Por favor dê a sua opinião, é muito importante para nós.", ShadowToast.getTextOfLatestToast());

        // The list size before sending is the index where the new entry should land, assuming
        // entries are added in order.
        int before = WebService.feedback.size();
        type(feedback, R.id.pedido_opiniao_aplicativo, "Muito bom");
        click(feedback, R.id.btn_concluir_ranking_aplicativo);
        waitUntil(feedback::isFinishing);
        Map<String, String> stored = WebService.feedback.get(before);
        // The rating of 4 is sent as the float text "4.0".
        assertEquals("4.0", stored.get("rank"));
        assertEquals("Muito bom", stored.get("opiniao"));
        assertEquals(new CoreGestorSessao(context()).getUserId(), stored.get("cliente_id"));
    }
}
