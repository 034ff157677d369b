/*
 * Turns each server operation into a method that builds a list of form fields and posts it through
 * CoreHttpManagement.request, returning the server's raw response text, or null when the call or
 * the read fails, for the caller to parse. The CoreGestorSessao built in the constructor supplies
 * the shared values: the system name, which is both the server path prefix and the
 * empresa_credenciada field, and the stored phone and user id that identify the customer. Three
 * methods instead send a GET to an external HERE geocoding or routing service through
 * outgetRequest and pull single values out of the returned JSON. Every method does blocking
 * network I/O, so callers must run them off the Android main thread.
 */
package bramero.com.br.ncorepassageiro.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.util.Utils;

public class CoreDataParser {

    /**
     * Sends every request; it is built with the session's system name, so all server paths used by
     * this instance share that prefix.
     */
    CoreHttpManagement http_management;
    /**
     * Supplies the system name, phone and user id; the methods call its getters each time they
     * build a request rather than caching the values here.
     */
    CoreGestorSessao gestor_sessao;
    
    public CoreDataParser(Context _context) {
        
        // The session manager must exist before the HTTP helper, because its getSystem() supplies
        // the path prefix passed to CoreHttpManagement.
        gestor_sessao = new CoreGestorSessao(_context);
        http_management = new CoreHttpManagement(_context, gestor_sessao.getSystem());
    }
    
   
    
    /**
     * Verifica se o pedido foi aceito
     * @param protocolo - protocolo do pedido
     * @return String
     */
    public String verificaPedido(String protocolo){
        
        // Only the protocol is sent; unlike most methods here no empresa_credenciada field is
        // added, so the system segment of the URL is the only company value in the request.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
        nameValuePairs.add(new BasicNameValuePair("protocolo",protocolo));
        
        return http_management.request("/verificaPedidoAceito", nameValuePairs);
    }
    
    
    /**
     * Atualiza e busca no servidor a localização do motorista 
     * @param protocolo - protocolo do pedido
     * @return String
     */
    public String localizacaoMotorista(String protocolo){
        
        // Builds the same single-field body as verificaPedido; only the server path differs, so
        // the two requests cannot be told apart by their parameters.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
        nameValuePairs.add(new BasicNameValuePair("protocolo",protocolo));
        
        return http_management.request("/atualizaLocalizacaoMotorista", nameValuePairs);
    }
    
    /**
     * Lista os favoritos do usuário
     * @return - String
     */
    public String getFavoritos(){
        // cliente_login is the session's DDD and phone joined with no separator, e.g. "11" and
        // "12345678" give "1112345678". A null part would be inserted as the text "null" by string
        // concatenation. The list size given to ArrayList is only an initial capacity; the list
        // grows as pairs are added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("cliente_login",gestor_sessao.getTelefoneDdd()+gestor_sessao.getTelefone()));
         nameValuePairs.add(new BasicNameValuePair("empresa_credenciada",gestor_sessao.getSystem()));
        
        return http_management.request("/getFavoritoUser", nameValuePairs);
    }
    
    
    /**
     *  Busca no servidor os motoristas próximos ao cliente
     *  @param latitude - latitude do cliente 
     *  @param longitude - longitude do cliente 
     * */ 
    public String buscaVeiculosPerto(String latitude, String longitude){
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("todos", ""));
        nameValuePairs.add(new BasicNameValuePair("sistema", gestor_sessao.getSystem()));
        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/buscaMotoristaBorAi", nameValuePairs);
    }
    
    
    /**
     * Verificar com o servidor o número do pedido atual 
     * */ 
    public String numeroPedido(){
        // Same login and company fields as getFavoritos, built by the same DDD-plus-phone
        // concatenation, sent to the order-number path.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("cliente_login",gestor_sessao.getTelefoneDdd()+gestor_sessao.getTelefone()));
         nameValuePairs.add(new BasicNameValuePair("empresa_credenciada",gestor_sessao.getSystem()));
        
        return http_management.request("/getNumerosPedido", nameValuePairs);
    }
    
    
    
    /**
     * Método utilizado para cadastrar o novo ssuário na empresa.
     * @param nome - Referente ao nome do cliente
     * @param email - Referente ao email do cliente
     * @param senha - Referente a senha do cliente
     */
    public String cadastro(String nome, String ddd_telefone, String telefone ,String email, String street, String number, String district, String city, String state, String senha){
        
        // Each argument is sent under its cliente_* name with no trimming or validation here. Note
        // the argument order (nome, ddd, telefone, email, street, number, district, city, state,
        // senha) differs from concluirCadastroFacebook, so callers must match it exactly.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        nameValuePairs.add(new BasicNameValuePair("cliente_ddd_telefone",
                ddd_telefone));
        nameValuePairs.add(new BasicNameValuePair("cliente_telefone",
                telefone));
        nameValuePairs.add(new BasicNameValuePair("cliente_nome", nome));
        nameValuePairs.add(new BasicNameValuePair("cliente_email",
                email));
        nameValuePairs.add(new BasicNameValuePair("cliente_endereco", street));
        nameValuePairs.add(new BasicNameValuePair("cliente_bairro",
                district));
        nameValuePairs.add(new BasicNameValuePair("cliente_cidade",
                city));
        nameValuePairs.add(new BasicNameValuePair("cliente_estado",
                state));
        nameValuePairs.add(new BasicNameValuePair("cliente_numero",
                number));
        nameValuePairs.add(new BasicNameValuePair("cliente_senha",
                senha));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
       return http_management.request("/cadastrarCliente", nameValuePairs);
    }
    
    
    /**
     * Método utilizado no primeiro acesso do cliente.
     * @param cliente_id - Id do cliente
     * @param senha - Referente a senha do cliente
     */
    public String primeiroAcesso(String cliente_id, String senha){
        
        // Takes the customer id from the caller rather than from the session, together with the
        // password and company.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("cliente_id",
                cliente_id));
        nameValuePairs.add(new BasicNameValuePair("senha",
                senha));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/primeiroAcesso", nameValuePairs);
    }
    
    /**
     * Esqueci minha senha
     * */ 
    public String esqueceuSenha(String login, String senha){
    
        // Sends the caller's login and senha; the session phone is not used, so the caller must
        // supply the login.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("login",
                login));
        nameValuePairs.add(new BasicNameValuePair("senha",
                senha));
         nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/trocarSenha", nameValuePairs);
    }
    
    /**
     * Método utilizadodo para verificar se o usuário tem pedidos abertos.
     */
    public String pedidoAberto(){
        
        // Keyed by the session's user id, not by the DDD-plus-phone login that the listing methods
        // send; pedidoBuscando builds an identical body for another path.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("cliente_id",
                gestor_sessao.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/verificaPedidoAberto", nameValuePairs);
    }
    
    
    /**
     * Método utilizadodo para verificar se o usuário tem pedidos em busca.
     */
    public String pedidoBuscando(){
        
        // Same fields as pedidoAberto; only the server path differs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("cliente_id",
                gestor_sessao.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/verificaPedidoBuscando", nameValuePairs);
    }
    
    
    
    /**
     * Método utilizado para fazer o login do usuário.
     * @param login
     * @param senha
     */
    public String login(String login, String senha){
        
        
        // Only the system name comes from the session; login and password are the caller's values
        // and are posted as plain form fields.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                2);
        nameValuePairs.add(new BasicNameValuePair("login",
                login));
        nameValuePairs.add(new BasicNameValuePair("senha",
                senha));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));

       
        return http_management.request("/loginBorai", nameValuePairs);
    }
    
    /**
     * Método utilizado para concluir o cadastro do usuário vindo do Facebook
     */
    public String concluirCadastroFacebook(String nome, String email, String ddd_telefone, String telefone){
        
        // Birthday, address, number and city are sent explicitly as empty strings rather than left
        // out; only name, email and phone carry values. The argument order (nome, email, ddd,
        // telefone) differs from cadastro's.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
        nameValuePairs.add(new BasicNameValuePair("cliente_email",
                email));
        nameValuePairs.add(new BasicNameValuePair("cliente_ddd_telefone",
                ddd_telefone));
        nameValuePairs.add(new BasicNameValuePair("cliente_telefone",
                telefone));
        nameValuePairs.add(new BasicNameValuePair("cliente_nome", nome));
        nameValuePairs
                .add(new BasicNameValuePair("cliente_aniversario", ""));
        nameValuePairs
                .add(new BasicNameValuePair("cliente_endereco", ""));
        nameValuePairs.add(new BasicNameValuePair("cliente_numero", ""));
        nameValuePairs.add(new BasicNameValuePair("cliente_cidade", ""));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        return http_management.request("/concluirCadastroFacebook", nameValuePairs);
    }
    
    
    
    /**
     * Método utilizado para efetuar o pedido do usuário.
     * @param address_favorite - Endereço é favorito ou não
     * @param forma_pagamento - Forma de pagamento
     * @param referencia - Ponto de referência
     * @param cidade - Cidade do endereço
     * @param bairro - Bairro do endereço
     * @param numero - Número do endereço
     * @param endereco - Endereço de solicitação
     * @param pedido_agendado - "true" quando o pedido é agendado
     */
     public String efetuarPedido(String address_favorite, String adaptado, String ar_condicionado, String porta_malas_livre, String forma_pagamento, String referencia, String cidade, String bairro, String numero, String endereco, String latitude, String longitude, String pedido_agendado, String data_agendamento, String hora_agendamento){
         
         // The customer phone comes from the session as two separate fields, telefone_ddd and
         // telefone, not as the joined login other methods send. Flags such as adaptado, ar and
         // porta_malas_livre are passed on as the caller's strings without conversion.
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
         nameValuePairs
                 .add(new BasicNameValuePair("telefone_ddd",
                         gestor_sessao.getTelefoneDdd()));
         nameValuePairs.add(new BasicNameValuePair("telefone",
                 gestor_sessao.getTelefone()));
         nameValuePairs
                 .add(new BasicNameValuePair("latitude", latitude));
         nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
         nameValuePairs
                 .add(new BasicNameValuePair("endereco", endereco));
         nameValuePairs.add(new BasicNameValuePair("numero", numero));
         nameValuePairs.add(new BasicNameValuePair("bairro", bairro));
         nameValuePairs.add(new BasicNameValuePair("cidade", cidade));
         nameValuePairs.add(new BasicNameValuePair("favorito", address_favorite));
         nameValuePairs.add(new BasicNameValuePair("referencia",
                 referencia));
         nameValuePairs.add(new BasicNameValuePair("pagamento",
                 forma_pagamento));
         nameValuePairs.add(new BasicNameValuePair("adaptado", adaptado));
         nameValuePairs.add(new BasicNameValuePair("ar",
                 ar_condicionado));
         nameValuePairs.add(new BasicNameValuePair("porta_malas_livre", porta_malas_livre));
         nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
         
         // enviar pedido agendado
         if(pedido_agendado.equals("true")){
             // Reached only when pedido_agendado is exactly "true" (case-sensitive); equals is
             // called on it, so it must not be null. For any other value the date and time
             // arguments are ignored and the request carries no scheduling fields at all.
             nameValuePairs.add(new BasicNameValuePair("pedido_agendado", pedido_agendado));
             nameValuePairs.add(new BasicNameValuePair("pedido_agendado_data", data_agendamento));
             nameValuePairs.add(new BasicNameValuePair("pedido_agendado_data_hora", hora_agendamento));
         }
         
        return http_management.request("/gerarPedidoBorai", nameValuePairs);
     }
     
        
    /**
     * Error reports carry a fixed plataforma value and the device model from
     * Utils.getDeviceName(), and unlike the other server calls no company or customer field. The
     * error, activity and stack trace text are passed on as given.
     */
    public String saveErrorLog(String error, String activity, String stackTrace){
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("error", error));
        nameValuePairs.add(new BasicNameValuePair("activity", activity));
        nameValuePairs.add(new BasicNameValuePair("stack_trace", stackTrace));
        nameValuePairs.add(new BasicNameValuePair("plataforma", "bramero"));
        nameValuePairs.add(new BasicNameValuePair("mobile_model", Utils.getDeviceName()));
        
        return http_management.request("/saveErrorLog", nameValuePairs);
    }
    
    
         
    /**
     * Gecode na Nokia Traduz latitude, longitude para endereço
     * @param latlng - latLon 
     *        exemplo de uso: -43.8856028435443,-19.9866394993853
     * @return String 
     */
    public String geocodeNokia(String latlng){
     
         // Starts as an empty string and is reset to it in the catch, so every failure path
         // returns "" and never null.
         String _address = "";
     
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
         
         // latlng is concatenated into the query unencoded, so it must already be URL-safe, such
         // as the documented "lat,lon" form. The parameter list stays empty because the GET
         // carries everything in the URL.
         String result = http_management.outgetRequest("http://geocoder.cit.api.here.com/6.2/search.json?searchtext=" + latlng + "&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&gen=5", nameValuePairs);
        try{
            JSONObject jsonObject = new JSONObject(result);
            // Takes only the first View and its first Result, so when several matches come back
            // only the top one is used. An empty array, a missing key, or a null or malformed
            // response throws and falls into the catch.
            _address = jsonObject.getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result").getJSONObject(0).getJSONObject("Location").getJSONObject("Address").getString("Label");
        } catch(Exception e){e.printStackTrace(); _address = "";}
     
         return _address;
    }
    
    
    /**
     * Gecode na Nokia Traduz latitude, longitude para os campos do endereço
     * @param latlng - latLon 
     *        exemplo de uso: -43.8856028435443,-19.9866394993853
     * @return HashMap com os campos do endereço, ou null em caso de erro
     */
    public HashMap<String, String> geocodeNokiaArray(String latlng){
     
        // A new map per call; on success it always holds the six keys logradouro, numero, bairro,
        // cep, cidade and estado.
        HashMap<String, String> _address = new HashMap<String, String>();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
         
         String result = http_management.outgetRequest("http://geocoder.cit.api.here.com/6.2/search.json?searchtext=" + latlng + "&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&gen=5", nameValuePairs);
        try{
            // Follows the same path as geocodeNokia but stops at the Address object so its parts
            // can be read one by one.
            JSONObject jsonObject = new JSONObject(result).getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result").getJSONObject(0).getJSONObject("Location").getJSONObject("Address");
            // Street, City and State are read with getString, which throws when the key is missing
            // and makes the whole method return null. HouseNumber, District and PostalCode fall
            // back to "". For example, a result with Street and City but no State yields null, not
            // a partial map.
            _address.put("logradouro", jsonObject.getString("Street"));
            
            if(jsonObject.has("HouseNumber")){
                _address.put("numero", jsonObject.getString("HouseNumber"));
            } else{
                _address.put("numero", "");
            }
            
            if(jsonObject.has("District")){
                _address.put("bairro", jsonObject.getString("District"));
            } else{
                _address.put("bairro", "");
            }
            
            if(jsonObject.has("PostalCode")){
                _address.put("cep", jsonObject.getString("PostalCode"));
            } else{
                _address.put("cep", "");
            }
            
            _address.put("cidade", jsonObject.getString("City"));
            _address.put("estado", jsonObject.getString("State"));   
            return _address;        
         } catch(Exception e){e.printStackTrace(); return null;}
     
    }
    
    /**
     * Calcula o tempo de rota, com trânsito, entre o motorista e o cliente
     * @param latlng_motorista - latLon do motorista
     * @param latlng_cliente - latLon do cliente
     * @return String - tempo, ou null em caso de erro
     */
    public String tempoDistanciaMotoristaCliente(String latlng_motorista, String latlng_cliente){
     
        // Stays null unless the route is parsed, so null is the only failure signal.
        String _tempo = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
         
         // Both waypoints are inserted unencoded as "lat,lon" strings, driver first and customer
         // second; mode asks for the fastest car route with traffic enabled.
         String result = http_management.outgetRequest("http://route.cit.api.here.com/routing/7.2/calculateroute.json?app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&waypoint0="+latlng_motorista+"&waypoint1="+latlng_cliente+"&mode=fastest;car;traffic:enabled&routeattributes=none,sm",nameValuePairs);
        try{
             // Reads trafficTime from the first route's summary; getString returns it as text even
             // when the JSON holds a number, so callers must parse it themselves.
             _tempo = new JSONObject(result).getJSONObject("response").getJSONArray("route").getJSONObject(0).getJSONObject("summary").getString("trafficTime");
          } catch(Exception e){e.printStackTrace();}
     
         return _tempo;
    }
    
    
    
    /**
     * Retorna os dados do pedido aceito
     */ 
    public String buscaDadosPedido(String protocolo){
        // Protocol only, with no company field, like verificaPedido and detalhesPedido.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
         nameValuePairs.add(new BasicNameValuePair("protocolo",
                protocolo));
        
        return http_management.request("/dadosPedidoAceito", nameValuePairs);
    }
    
    
    /**
     * Cancela um pedido especifico na empresa.
     * @param protocolo - protocolo do pedido a ser cancelado
     */
    public String cancelar(String protocolo){
        // Cancellation sends the company along with the protocol, unlike the protocol-only
        // lookups.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("protocolo",
                protocolo));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));

         return http_management.request("/cancelarPedido", nameValuePairs);
    }

    
    
    /**
     * Mandar o ranking para o servidor
     * @param protocolo - protocolo do pedido
     */
    public String saveRanking(String protocolo, String rank, String opiniao){
        
        // Rates a single order by protocol with no company or customer field; saveFeedback is the
        // customer-level counterpart keyed by user id.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("protocolo", protocolo));
        nameValuePairs.add(new BasicNameValuePair("rank", rank));
        nameValuePairs.add(new BasicNameValuePair("opiniao", opiniao));

        return http_management.request("/saveRanking", nameValuePairs);
    }
    
    
    /**
     * Mandar o ranking do sistema para o servidor
     * @param rank - nota dada pelo usuário
     * @param opiniao - opinião do usuário
     */
    public String saveFeedback(String rank, String opiniao){
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // Ties the rating to the session user id and company rather than to an order.
        nameValuePairs.add(new BasicNameValuePair("cliente_id", gestor_sessao.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("rank", rank));
        nameValuePairs.add(new BasicNameValuePair("opiniao", opiniao));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));

        return http_management.request("/saveFeedback", nameValuePairs);
    }
    
    
    /**
     * Método utilizado para listar os pedidos do usuário.
     */
    public String listarPedidos(){
        // Same login rule as getFavoritos; listarAgendamentos sends the identical body to the
        // scheduled-orders path, so only the path separates the two lists.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("cliente_login", gestor_sessao.getTelefoneDdd()+gestor_sessao.getTelefone()));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/getPedidoUser", nameValuePairs);
    }
    
    
    /**
     * Método utilizado para listar os pedidos agendados do usuário.
     */
    public String listarAgendamentos(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("cliente_login", gestor_sessao.getTelefoneDdd()+gestor_sessao.getTelefone()));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/getPedidoAgendadoUser", nameValuePairs);
    }
    
    
    /**
     * Pega os detalhes do pedido, passando o protocolo
     * @param protocolo - number do pedido
     */
    public String detalhesPedido(String protocolo){
        
        // Protocol-only body, the same shape as buscaDadosPedido, sent to a different path.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
        nameValuePairs.add(new BasicNameValuePair("protocolo",
                protocolo));
        
        return http_management.request("/getDetalhesPedido", nameValuePairs);
    }
    
    
    /**
     * Método utilizado para obter dados do usuário logado no servidor.
     * @param login - login do usuário
     */
    public String getDataUser(String login){
        // Uses the caller's login as given, instead of building it from the session phone as
        // getFavoritos does.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("login", login));
        nameValuePairs.add(new BasicNameValuePair("empresa_credenciada", gestor_sessao.getSystem()));
        
        return http_management.request("/getDataUser", nameValuePairs);
    }
    
}
