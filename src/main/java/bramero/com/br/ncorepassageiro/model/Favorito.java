/*
 * Holds one saved address as street, number, district and city text plus latitude and longitude.
 * Every field is public and each getter or setter only reads or writes its own field, so direct
 * field access and the accessors behave the same. Nothing is validated; text fields stay null and
 * coordinates stay 0.0 until set.
 */
package bramero.com.br.ncorepassageiro.model;

public class Favorito {
    public String endereco;
    public String numero;
    public String bairro;
    public String cidade;
    public double latitude;
    public double longitude;
    
    
    public void setEndereco(String _endereco)
    {
        endereco = _endereco;
    }
    
    public String getEndereco(){
        return endereco;
    }
    
    public void setNumero(String _numero)
    {
        numero = _numero;
    }
    
    public String getNumero(){
        return numero;
    }
    public void setBairro(String _bairro)
    {
        bairro = _bairro;
    }
    public String getBairro(){
        return bairro;
    }
    
    public void setCidade(String _cidade)
    {
        cidade = _cidade;
    }
    
    public String getCidade(){
        return cidade;
    }
    
    public void setLatitude(double _latitude)
    {
        latitude = _latitude;
    }
    
    public double getLatitude(){
        return latitude;
    }
    
    public void setLongitude(double _longitude)
    {
        longitude = _longitude;
    }
    
    public double getLongitude(){
        return longitude;
    }
}
