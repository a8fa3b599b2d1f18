/*
 * On Linux only, this applet panel registers each driver listed in the "drivers" resource bundle
 * with the Configuration singleton before the base JPanelApplet initialises.
 */
package br.gov.tordetra.applet;

import br.gov.tordetra.security.applet.view.JPanelApplet;
import br.gov.tordetra.security.keystore.loader.configuration.Configuration;
import br.gov.tordetra.util.SistemaOperacionalUtil;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Utilizado na construção da applet no site
 *
 *
 */
public class JPanelAppletAjuizamento extends JPanelApplet {

    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        if(SistemaOperacionalUtil.isLinux()){
            configureDrivers();
        }
        // Driver registration runs first, so the entries are already registered with Configuration
        // when the base init executes.
        super.init();
    }

    private void configureDrivers(){
        ResourceBundle rb = ResourceBundle.getBundle("drivers");
        Enumeration<String> keys = rb.getKeys();
        while(keys.hasMoreElements()){
            String name = keys.nextElement();
            // The bundle key is the driver name and its value is the file name.
            String fileName = rb.getString(name);
            Configuration.getInstance().addDriver(name,fileName);
        }
    }

}
