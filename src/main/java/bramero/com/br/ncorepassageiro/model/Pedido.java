/*
 * Holds the display data of one order: protocol, street address, a single combined
 * district-and-city string, order date, driver phone and vehicle, all kept as text. Fields are
 * public and the accessors only copy values in and out, with no parsing or checks. A date or phone
 * is therefore stored exactly as received and stays null until set.
 */
package bramero.com.br.ncorepassageiro.model;

public class Pedido {
    public String protocolo;
    public String endereco;
    public String bairro_cidade;
    public String data_pedido;
    public String motorista_telefone;
    public String veiculo;
    
    
    public void setProtocolo (String _protocolo){
        protocolo = _protocolo;
    }
    
    public String getProtocolo(){
        return protocolo;
    }
    
    public void setDataPedido(String _data_pedido)
    {
        data_pedido = _data_pedido;
    }
    
    public String getDataPedido(){
        return data_pedido;
    }
    public void setEndereco(String _endereco)
    {
        endereco = _endereco;
    }
    
    public String getEndereco(){
        return endereco;
    }
    
    public void setBairroCidade(String _bairro_cidade)
    {
        bairro_cidade = _bairro_cidade;
    }
    
    public String getBairroCidade(){
        return bairro_cidade;
    }
    
    public void setMotoristaTelefone(String _motorista_telefone)
    {
        motorista_telefone = _motorista_telefone;
    }
    
    public String getMotoristaTelefone(){
        return motorista_telefone;
    }
    
    
    public void setVeiculo(String _veiculo)
    {
        veiculo = _veiculo;
    }
    
    public String getVeiculo(){
        return veiculo;
    }
}
