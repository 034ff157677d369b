/*
 * Stand-in for the company's web service, POST https://ws06.example/<system>/<call> with form
 * values and one JSON object back. It keeps clients, orders (now or scheduled), favourites,
 * ratings, feedback and error logs in memory, and drivers loaded from stubs/data/drivers.json.
 * Besides the passenger's calls that CoreDataParser makes, it answers a driver's: aceitarPedido
 * (motorista_id, protocolo), moverMotorista (motorista_id, latitude, longitude, velocidade) and
 * finalizarPedido (motorista_id, valor), so that a whole ride can be played.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class WebService {

    /** How far, in metres, a free driver may be to show as near. */
    private static final double NEAR = 5000;

    static final class Client {
        String id, nome, email, ddd, telefone, senha;
    }

    static final class Order {
        String protocolo, data, endereco, numero, bairro, cidade, referencia, pagamento, opiniao = "", valor = "0";
        double latitude, longitude;
        boolean favorito, adaptado, ar, portaMalasLivre, agendado;
        String status = "buscando"; // buscando, agendado, aceito, finalizado, cancelado
        int ranking;
        Client client;
        Driver driver;
        final JSONArray trajeto = new JSONArray();
    }

    static final class Driver {
        String id, nome, ddd, telefone, rank, foto, placa, marca, modelo;
        double latitude, longitude;
        Order ride;
    }

    private static final List<Client> clients = new ArrayList<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final List<Driver> drivers = new ArrayList<>();
    /** Feedback and error logs as they were sent: form values by name. */
    public static final List<Map<String, String>> feedback = new ArrayList<>();
    public static final List<Map<String, String>> errorLogs = new ArrayList<>();

    private WebService() {
    }

    static synchronized String answer(String call, Map<String, String> form) {
        try {
            if (drivers.isEmpty()) {
                loadDrivers();
            }
            return call(call, form).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject call(String call, Map<String, String> f) throws JSONException {
        switch (call) {
            case "loginBorai": {
                Client c = client(f.get("login"));
                if (c == null) {
                    return refuse("Login não encontrado.");
                }
                return c.senha != null && c.senha.equals(f.get("senha")) ? clientData(c) : refuse("Senha incorreta.");
            }
            case "getDataUser": {
                Client c = client(f.get("login"));
                return c == null ? refuse("Cliente não encontrado.") : clientData(c);
            }
            case "cadastrarCliente":
            case "concluirCadastroFacebook": {
                String ddd = f.get("cliente_ddd_telefone"), telefone = f.get("cliente_telefone"), email = f.get("cliente_email");
                if (empty(ddd) || empty(telefone)) {
                    return refuse("Informe o DDD e o telefone.");
                }
                if (client(ddd + telefone) != null) {
                    return refuse("Este telefone já está cadastrado.");
                }
                if (!empty(email) && client(email) != null) {
                    return refuse("Este e-mail já está cadastrado.");
                }
                Client c = new Client();
                c.id = String.valueOf(clients.size() + 1);
                c.nome = f.get("cliente_nome");
                c.email = email == null ? "" : email;
                c.ddd = ddd;
                c.telefone = telefone;
                c.senha = f.get("cliente_senha");
                clients.add(c);
                return clientData(c);
            }
            case "trocarSenha": {
                Client c = client(f.get("login"));
                if (c == null) {
                    return refuse("Login não encontrado.");
                }
                c.senha = f.get("senha");
                return ok();
            }
            case "gerarPedidoBorai": {
                Client c = client(f.get("telefone_ddd") + f.get("telefone"));
                if (c == null) {
                    return refuse("Cliente não encontrado.");
                }
                Order o = new Order();
                o.protocolo = String.valueOf(1000 + orders.size() + 1);
                o.client = c;
                o.latitude = number(f.get("latitude"));
                o.longitude = number(f.get("longitude"));
                o.endereco = f.get("endereco");
                o.numero = f.get("numero");
                o.bairro = f.get("bairro");
                o.cidade = f.get("cidade");
                o.referencia = f.get("referencia");
                o.pagamento = f.get("pagamento");
                o.favorito = "true".equals(f.get("favorito"));
                o.adaptado = "true".equals(f.get("adaptado"));
                o.ar = "true".equals(f.get("ar"));
                o.portaMalasLivre = "true".equals(f.get("porta_malas_livre"));
                o.agendado = "true".equals(f.get("pedido_agendado"));
                if (o.agendado) {
                    if (empty(f.get("pedido_agendado_data")) || empty(f.get("pedido_agendado_data_hora"))) {
                        return refuse("Informe a data e a hora do agendamento.");
                    }
                    o.status = "agendado";
                    o.data = f.get("pedido_agendado_data") + " " + f.get("pedido_agendado_data_hora");
                } else {
                    o.data = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
                }
                orders.add(o);
                return ok().put("protocolo", o.protocolo);
            }
            case "verificaPedidoAceito": {
                Order o = order(f.get("protocolo"));
                boolean accepted = o != null && (o.status.equals("aceito") || o.status.equals("finalizado"));
                return new JSONObject().put("success", accepted).put("cancelada", o != null && o.status.equals("cancelado"));
            }
            case "verificaPedidoBuscando":
                return new JSONObject().put("success", clientOrder(f.get("cliente_id"), "buscando") != null);
            case "verificaPedidoAberto": {
                Order o = clientOrder(f.get("cliente_id"), "aceito");
                return o == null ? refuse("Nenhum pedido em andamento.") : ok().put("pedido_id", o.protocolo);
            }
            case "cancelarPedido": {
                Order o = order(f.get("protocolo"));
                if (o == null || !(o.status.equals("buscando") || o.status.equals("agendado") || o.status.equals("aceito"))) {
                    return refuse("Este pedido não pode ser cancelado.");
                }
                o.status = "cancelado";
                if (o.driver != null) {
                    o.driver.ride = null;
                }
                return ok();
            }
            case "buscaMotoristaBorAi": {
                double lat = number(f.get("latitude")), lng = number(f.get("longitude"));
                JSONArray veiculos = new JSONArray();
                for (Driver d : drivers) {
                    if (d.ride == null && Here.distance(lat, lng, d.latitude, d.longitude) <= NEAR) {
                        veiculos.put(new JSONObject().put("latitude", String.valueOf(d.latitude)).put("longitude", String.valueOf(d.longitude)));
                    }
                }
                return ok().put("veiculos", veiculos.toString());
            }
            case "dadosPedidoAceito": {
                Order o = order(f.get("protocolo"));
                if (o == null || o.driver == null) {
                    return refuse("Pedido sem motorista.");
                }
                Driver d = o.driver;
                return ok().put("motorista_rank", d.rank).put("motorista_foto", d.foto).put("motorista_nome", d.nome)
                        .put("motorista_telefone_ddd", d.ddd).put("motorista_telefone", d.telefone)
                        .put("veiculo_placa", d.placa).put("veiculo_marca", d.marca).put("veiculo_modelo", d.modelo);
            }
            case "atualizaLocalizacaoMotorista": {
                Order o = order(f.get("protocolo"));
                if (o == null || !o.status.equals("aceito")) {
                    return refuse("Pedido não está em andamento.");
                }
                return ok().put("latitude", o.driver.latitude).put("longitude", o.driver.longitude);
            }
            case "getPedidoUser":
            case "getPedidoAgendadoUser": {
                boolean scheduled = call.equals("getPedidoAgendadoUser");
                Client c = client(f.get("cliente_login"));
                JSONArray list = new JSONArray();
                for (Order o : orders) {
                    if (o.client == c && (scheduled ? o.status.equals("agendado") : !o.agendado)) {
                        list.put(orderData(o));
                    }
                }
                return ok().put("count_pedido", list.length()).put("pedido_array", list.toString());
            }
            case "getDetalhesPedido": {
                Order o = order(f.get("protocolo"));
                if (o == null) {
                    return refuse("Pedido não encontrado.");
                }
                return orderData(o).put("success", true).put("pedido_valor", o.valor)
                        .put("pedido_endereco_referencia", o.referencia).put("pedido_pagamento_descricao", o.pagamento)
                        .put("pedido_porta_mala_livre", o.portaMalasLivre ? "1" : "0").put("pedido_ar", o.ar ? "1" : "0")
                        .put("pedido_adaptado", o.adaptado ? "1" : "0").put("pedido_cliente_comentario", o.opiniao)
                        .put("pedido_cliente_ranking", o.ranking).put("pedido_trajeto", o.trajeto.length() == 0 ? "" : o.trajeto.toString());
            }
            case "getFavoritoUser": {
                Client c = client(f.get("cliente_login"));
                JSONArray list = new JSONArray();
                List<String> seen = new ArrayList<>();
                for (Order o : orders) {
                    String key = o.endereco + "|" + o.numero + "|" + o.cidade;
                    if (o.client == c && o.favorito && !seen.contains(key)) {
                        seen.add(key);
                        list.put(new JSONObject().put("favorito_logradouro", o.endereco).put("favorito_endereco_numero", o.numero)
                                .put("favorito_endereco_bairro", o.bairro).put("favorito_endereco_cidade", o.cidade)
                                .put("favorito_endereco_latitude", o.latitude).put("favorito_endereco_longitude", o.longitude));
                    }
                }
                return ok().put("count_favorito", list.length()).put("favorito_array", list.toString());
            }
            case "saveRanking": {
                Order o = order(f.get("protocolo"));
                if (o == null || empty(f.get("opiniao"))) {
                    return refuse("Avaliação não registrada.");
                }
                o.ranking = (int) Math.round(number(f.get("rank")));
                o.opiniao = f.get("opiniao");
                return ok();
            }
            case "saveFeedback":
                feedback.add(f);
                return ok();
            case "saveErrorLog":
                errorLogs.add(f);
                return ok();
            case "aceitarPedido": {
                Driver d = driver(f.get("motorista_id"));
                Order o = order(f.get("protocolo"));
                if (d == null || d.ride != null || o == null || !o.status.equals("buscando")) {
                    return refuse("Pedido não disponível.");
                }
                o.status = "aceito";
                o.driver = d;
                d.ride = o;
                return ok();
            }
            case "moverMotorista": {
                Driver d = driver(f.get("motorista_id"));
                if (d == null) {
                    return refuse("Motorista não encontrado.");
                }
                d.latitude = number(f.get("latitude"));
                d.longitude = number(f.get("longitude"));
                if (d.ride != null) {
                    d.ride.trajeto.put(new JSONObject().put("lat", String.valueOf(d.latitude)).put("lng", String.valueOf(d.longitude))
                            .put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()))
                            .put("v", f.containsKey("velocidade") ? f.get("velocidade") : "0"));
                }
                return ok();
            }
            case "finalizarPedido": {
                Driver d = driver(f.get("motorista_id"));
                if (d == null || d.ride == null) {
                    return refuse("Nenhuma corrida em andamento.");
                }
                d.ride.status = "finalizado";
                d.ride.valor = f.get("valor");
                d.ride = null;
                return ok();
            }
            default:
                return refuse("Chamada desconhecida: " + call);
        }
    }

    static boolean isDriverPhoto(String file) {
        return find(drivers, d -> d.foto.equals(file)) != null;
    }

    private static void loadDrivers() throws JSONException {
        JSONArray list = new JSONArray(StandIns.readData("drivers.json"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Driver d = new Driver();
            d.id = j.getString("id");
            d.nome = j.getString("nome");
            d.ddd = j.getString("ddd");
            d.telefone = j.getString("telefone");
            d.rank = j.getString("rank");
            d.foto = j.getString("foto");
            d.placa = j.getString("placa");
            d.marca = j.getString("marca");
            d.modelo = j.getString("modelo");
            d.latitude = j.getDouble("latitude");
            d.longitude = j.getDouble("longitude");
            drivers.add(d);
        }
    }

    /** A client by e-mail or by DDD followed by the phone number. */
    private static Client client(String login) {
        return empty(login) ? null : find(clients, c -> login.equalsIgnoreCase(c.email) || login.equals(c.ddd + c.telefone));
    }

    private static Order order(String protocolo) {
        return find(orders, o -> o.protocolo.equals(protocolo));
    }

    private static Order clientOrder(String clientId, String status) {
        return find(orders, o -> o.client.id.equals(clientId) && o.status.equals(status));
    }

    private static Driver driver(String id) {
        return find(drivers, d -> d.id.equals(id));
    }

    private static <T> T find(List<T> list, Predicate<T> wanted) {
        for (T item : list) {
            if (wanted.test(item)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject clientData(Client c) throws JSONException {
        int count = 0;
        for (Order o : orders) {
            count += o.client == c ? 1 : 0;
        }
        return ok().put("cliente_id", c.id).put("cliente_nome", c.nome).put("cliente_mail", c.email)
                .put("cliente_ddd_telefone", c.ddd).put("cliente_telefone", c.telefone).put("cliente_numero_pedido", String.valueOf(count));
    }

    private static JSONObject orderData(Order o) throws JSONException {
        Driver d = o.driver;
        return new JSONObject().put("pedido_protocolo", o.protocolo).put("pedido_data", o.data)
                .put("pedido_logradouro", o.endereco).put("pedido_endereco_numero", o.numero)
                .put("pedido_endereco_bairro", o.bairro).put("pedido_endereco_cidade", o.cidade)
                .put("pedido_motorista_nome", d == null ? "" : d.nome).put("pedido_motorista_ddd", d == null ? "" : d.ddd)
                .put("pedido_motorista_telefone", d == null ? "" : d.telefone).put("pedido_veiculo_marca", d == null ? "" : d.marca)
                .put("pedido_veiculo_modelo", d == null ? "" : d.modelo).put("pedido_veiculo_placa", d == null ? "" : d.placa);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
