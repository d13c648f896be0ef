/*
 * Holds user profile fields, lists of accounts, CLABE strings and favourites, and fixed catalogues
 * of stores and banks in one process-wide instance. The catalogues are built once in the
 * constructor. Callers reach the object through getInstance and fill the lists with the add and
 * set methods. They pick an account with setIndex and read it back with getCuentaActual, and the
 * replace methods overwrite an entry at a position. reset blanks the profile and empties the
 * accounts, so the same instance is reused afterwards.
 */
package com.brirolio.brirolioMovil.Objects;

import java.util.ArrayList;
import java.util.List;

public class Statement {
	
	public String Nombre;
	public String Celular;
	public String CodigoPostal;
	public String Email;
	public String FechaNacimiento;
	public String Id;
	public String RFC;
	public String Telefono;
	public String Usuario;
	public String Contrasenia;
	public String Genero;
	public String Sesion;
    /**
     * Raw lists: the add methods put Cuenta objects in cuentas and favoritos and strings in
     * clabes, and the getters cast elements back when reading.
     */
    private List cuentas;
    private List clabes;
    private List favoritos;
    public String SecureId;
    /**
     * Single shared instance, created on the first getInstance call and kept from then on.
     */
    private static Statement _instance = null;
    /**
     * Position in cuentas of the current account; starts at 0, goes back to 0 in reset, and is not
     * checked against the list size when set.
     */
    private int index;
	/**
	 * Store catalogue: each entry takes a name, a text with timing and fee, and a group label, and
	 * is filled once in the constructor.
	 */
	private List<Comercio> comercios = new ArrayList<Comercio>();
	private List<Banco> bancos = new ArrayList<Banco>();
    
    private Statement() {
    	cuentas = new ArrayList();
        clabes = new ArrayList();
        favoritos = new ArrayList();
        
		this.comercios.add(new Comercio("7-Eleven","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Asturiano","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Bodega Aurrera","Se reflejará en 24 horas (Días hábiles) / Comisión de $0.00","WALMART"));
		this.comercios.add(new Comercio("Chedraui","Se reflejará en 24 hrs (Días hábiles) / Comisión de $0.00","OXXO"));
		this.comercios.add(new Comercio("Circulo K","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("El Vigilante","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Extra","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Farmacias Benavides","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Farmacias del Ahorro","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Kiosko","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("ONE","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("OXXO","Se reflejará en 24 hrs (Días hábiles) / Comisión de $9.00","OXXO"));
		this.comercios.add(new Comercio("Sam's Club","Se reflejará en 24 horas (Días hábiles) / Comisión de $0.00","WALMART"));
		this.comercios.add(new Comercio("Suburbia","Se reflejará en 24 horas (Días hábiles) / Comisión de $0.00","WALMART"));
		this.comercios.add(new Comercio("Superama","Se reflejará en 24 horas (Días hábiles) / Comisión de $0.00","WALMART"));
		this.comercios.add(new Comercio("Waldo's Mart","Pago en línea / Comisión de $8.00","DIESTEL"));
		this.comercios.add(new Comercio("Walmart","Se reflejará en 24 horas (Días hábiles) / Comisión de $0.00","WALMART"));

		// getBancoAt reads by position, so inserting a bank here shifts the index of every bank
		// after it.
		this.bancos.add(new Banco("Banca Afirme"));
		this.bancos.add(new Banco("Banca Mifel"));
		this.bancos.add(new Banco("Banco Azteca"));
		this.bancos.add(new Banco("Banco del Bajío"));
		this.bancos.add(new Banco("Banorte"));
		this.bancos.add(new Banco("BanRegio"));
		this.bancos.add(new Banco("BBVA Bancomer "));
		this.bancos.add(new Banco("CIBanco"));
		this.bancos.add(new Banco("HSBC"));
		this.bancos.add(new Banco("IXE"));
		this.bancos.add(new Banco("Multiva"));
		this.bancos.add(new Banco("Santander"));
		this.bancos.add(new Banco("Scotiabank"));
		this.bancos.add(new Banco("Otros"));


        index = 0;
    }
 
    /**
     * Lazily creates the instance on first use, and every later call returns that same object, so
     * state set through one caller is seen by all.
     */
    public static Statement getInstance() {
        if(_instance == null) {
            _instance = new Statement();
        }
        return _instance;
    }

	public int getNumeroDeFavoritos() {
		return favoritos.size();
	}

    public void addFavorito (Cuenta cuenta) {
        favoritos.add(cuenta);
    }

    public void setSecureId(String id) { SecureId = id; }


    /**
     * Same result as getNumeroDeFavoritos.
     */
    public int countFavoritos () {
        return favoritos.size();
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by callers alter the
     * stored favourites.
     */
    public List getFavoritos() { return favoritos; }

    public Favorito getFavoritoFromIndex(int idx) { return (Favorito) favoritos.get(idx); }

	public int getNumeroDeCuentas() {
		return cuentas.size();
	}

    public void addClabe (String clabe) {
        clabes.add(clabe);
    }

    public void addCuenta (Cuenta cuenta) {
        cuentas.add(cuenta);
    }

    public int countCuentas () {
        return cuentas.size();
    }

    /**
     * Returns the stored list itself, so callers share it with this object.
     */
    public List getClabes() { return clabes; }

    /**
     * Returns null only when there are no accounts; otherwise it reads at index, which throws
     * IndexOutOfBoundsException if setIndex moved it past the end, for example index 2 with two
     * accounts.
     */
    public Cuenta getCuentaActual() {
        if (cuentas.size() == 0) return null;
        return (Cuenta) cuentas.get(index);
    }

    /**
     * No bounds check of its own; an idx outside 0 to size-1 throws from the list.
     */
    public Cuenta getCuentaFromIndex(int idx) {
        return (Cuenta) cuentas.get(idx);
    }

    /**
     * Reads cuenta_.movimientos and estados before the set, so a null account or null inner list
     * throws and leaves cuentas unchanged. The logging after the set reads the stored entry back,
     * and the method returns true whenever it gets that far.
     */
    public boolean replaceCuentaActual(Cuenta cuenta_) {
    	Helper.printLog(this,cuenta_.movimientos.size());
    	Helper.printLog(this,cuenta_.estados.size());
        cuentas.set(index,cuenta_);
        Helper.printLog(this,((Cuenta)cuentas.get(index)).movimientos.size());
        Helper.printLog(this,((Cuenta)cuentas.get(index)).estados.size());
        return true;
    }
    
    /**
     * Same as replaceCuentaActual but at an explicit position, leaving index untouched.
     */
    public boolean replaceCuentaAt(Cuenta cuenta_, int index_) {
    	Helper.printLog(this,cuenta_.movimientos.size());
    	Helper.printLog(this,cuenta_.estados.size());
        cuentas.set(index_,cuenta_);
        Helper.printLog(this,((Cuenta)cuentas.get(index_)).movimientos.size());
        Helper.printLog(this,((Cuenta)cuentas.get(index_)).estados.size());
        return true;
    }

    /**
     * Sets the profile strings to empty text, empties cuentas and puts index back to 0, while
     * Sesion, SecureId, clabes and favoritos keep their values.
     */
    public void reset() {
        this.Nombre = "";
        this.Celular = "";
        this.CodigoPostal = "";
        this.Email = "";
        this.FechaNacimiento = "";
        this.Id = "";
        this.RFC = "";
        this.Telefono = "";
        this.Usuario = "";
        this.Contrasenia = "";
        this.Genero = "";
        this.cuentas.clear();

        this.index = 0;
    }

    /**
     * Stores the caller's list itself, so later addFavorito calls also add to that caller's list.
     */
    public void setFavoritos (List favs) {
        this.favoritos = favs;
    }

    public void setClabes (List clabes) {
        this.clabes = clabes;
    }

	public int getIndex() {
		return index;
	}

	/**
	 * No range check here; the bound is only enforced when an account is read.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the shared catalogue list itself, so changes made by callers affect every later
	 * reader.
	 */
	public List<Comercio> getComercios(){
		return this.comercios;
	}

	public int getNumeroBancos(){
		return this.bancos.size();
	}

	/**
	 * Valid positions run from 0 to getNumeroBancos()-1, and anything else throws from the list.
	 */
	public Banco getBancoAt(int index){
		return this.bancos.get(index);
	}
}
