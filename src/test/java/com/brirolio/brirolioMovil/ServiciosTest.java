package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

/**
 * The service layer (ServiceTask, the ksoap2 stand-in, Helper.parseLogin) against the stand-in
 * server.
 */
public class ServiciosTest extends PruebaBase {

    private SoapObject respuesta;
    private Long falla;

    private void llamar(String metodo, ServiceType tipo, Argument... argumentos) throws Exception {
        respuesta = null;
        falla = null;
        new ServiceTask("wsMobile/" + metodo, metodo, "wsMobile", tipo, new ServiceInterface() {
            public void onSuccess(SoapObject response, ServiceType id) {
                respuesta = response;
            }

            public void onFailure(Long aLong, ServiceType id) {
                falla = aLong;
            }
        }, null, false).execute(argumentos);
        esperar(() -> respuesta != null || falla != null);
    }

    @Test
    public void loginLlenaStatementConPerfilYCuentas() throws Exception {
        llamar("Login", ServiceType.LOGIN, new Argument("usuario", "mariana.lopez@example.com"), new Argument("contrasenia", "Brirolio2026"));
        assertEquals("true", respuesta.getPropertyAsString("Success"));
        Helper.parseLogin((SoapObject) respuesta.getProperty("UserBrirolio"));
        Statement statement = Statement.getInstance();
        assertEquals("1001", statement.Id);
        assertEquals("Mariana López Hernández", statement.Nombre);
        assertEquals(2, statement.countCuentas());
        Cuenta primera = statement.getCuentaFromIndex(0);
        assertEquals("4100123401", primera.NumCuenta);
        assertEquals("671", primera.NumTerminacion);
        assertEquals("030180004100123401", primera.Clabe);
        // an empty CLABE element reads "anyType{}", which parseLogin maps to ""
        assertEquals("", statement.getCuentaFromIndex(1).Clabe);
    }

    @Test
    public void loginConContraseniaEquivocadaDaSuccessFalse() throws Exception {
        llamar("Login", ServiceType.LOGIN, new Argument("usuario", "mariana.lopez@example.com"), new Argument("contrasenia", "Otra2026x"));
        assertEquals("false", respuesta.getPropertyAsString("Success"));
        assertNull(Helper.safeGetPropertyAsSoapObject(respuesta, "UserBrirolio"));
    }

    @Test
    public void saldoTraeLosCamposDeLaCuenta() throws Exception {
        llamar("GetSaldoCuentaUsuario", ServiceType.GET_SALDO_CUENTA_USUARIO, new Argument("NumCuenta", "4100123401"), new Argument("IdUser", "1001"));
        SoapObject saldos = (SoapObject) respuesta.getProperty("Saldos");
        assertEquals("true", respuesta.getPropertyAsString("DisponeCredito"));
        assertEquals("15124.60", saldos.getPropertyAsString("CreditoDisp"));
        assertEquals("25000.00", saldos.getPropertyAsString("LimiteCredito"));
        assertEquals("true", saldos.getPropertyAsString("EstadoOperativo"));
    }

    @Test
    public void saldoDeCuentaAjenaEsFalla() throws Exception {
        llamar("GetSaldoCuentaUsuario", ServiceType.GET_SALDO_CUENTA_USUARIO, new Argument("NumCuenta", "4100123401"), new Argument("IdUser", "1002"));
        assertEquals(Long.valueOf(1), falla);
    }
}
