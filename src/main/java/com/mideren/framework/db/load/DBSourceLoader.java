/*
 * Configures the Proxool connection pool from config/proxool.xml under the project path, and keeps
 * the driver URL and driver property values in that file encrypted on disk. When encryption is on,
 * load decrypts the file in place, passes the path to Proxool's JAXP configurator, and then
 * encrypts the file again. That decrypt, configure, encrypt order must hold, because Proxool reads
 * the file from disk. Both rewrite passes parse the file with JDOM, transform each driver-url text
 * and each property value with triple DES plus Base64, and write the document back over the same
 * path.
 */
package com.mideren.framework.db.load;

import com.mideren.framework.load.Load;
import com.mideren.framework.security.Base64;
import com.mideren.framework.security.Des;
import com.mideren.framework.startup.FrameStartup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class DBSourceLoader implements Load {
	
	private static Log log = LogFactory.getLog(DBSourceLoader.class);
	
	/**
	 * Key for driver-url text. Its default-charset bytes go to the 3DES routine, so encrypt and
	 * decrypt must run under the same charset.
	 */
	private static final String privateKey1 = "drivers_0000000000000000";
	
	/**
	 * A separate key, used only for the value attributes of driver-properties/property elements.
	 */
	private static final String privateKey2 = "user_11_0000000000000000";

	public void load(Map map) {
		
		String proxoolPath = FrameStartup.PROJECT_PATH+"config/proxool.xml";
		
		if(log.isDebugEnabled()){
			log.debug("开始加载数据源,sourcePath =["+proxoolPath+"]");
		}
		
		if(log.isDebugEnabled()){
			log.debug("map =["+map+"]");
		}
		
		// Encryption is on by default. Only an encryptSwitch entry equal to false, in any case,
		// turns it off. An empty map or any other value keeps it on.
		boolean encryptSwitch = true;
		
		if(map.size() > 0){
			
			String switchStr = (String)map.get("encryptSwitch");
		
			if(switchStr!=null && !"".equals(switchStr) && "false".equalsIgnoreCase(switchStr)){
				encryptSwitch = false;
			}			
		}

		if(log.isDebugEnabled()){
			log.debug("encryptSwitch=["+encryptSwitch+"]");
		}
		
		if(encryptSwitch){
		
			//解密配置文件中的加密串
			decryptFile();
		
		}

		// A ProxoolException is logged and swallowed, and the file is still encrypted again
		// afterwards.
		try {
			JAXPConfigurator.configure(proxoolPath,false);
		} catch (ProxoolException e) {
			if (log.isErrorEnabled()) {
				log.error("加载数据源发生异常", e);
			}
		}
		
		if(encryptSwitch){
			
			//加密配置文件中的加密串
			encryptFile();
		}
	}
	
	private void encryptFile() {
		
        String proxoolPath = FrameStartup.PROJECT_PATH+"config/proxool.xml";
		
		SAXBuilder builder = new SAXBuilder();
		
	    FileOutputStream output = null;
		
		try {
			
			Document doc = builder.build(new File(proxoolPath));
			
			Element rootEl = doc.getRootElement();
			
			List<Element> proxoolElements = rootEl.getChildren("proxool");
			
			for(Element proxoolEl:proxoolElements){
				
				List<Element> driverUrlElements = proxoolEl.getChildren("driver-url");
				
				for(Element driverUrlEl:driverUrlElements){
					
					String driverUrl = driverUrlEl.getText();
					
					if(log.isDebugEnabled()){
						log.debug("driverUrl=["+driverUrl+"]");
					}
					
					// Plain URLs start with jdbc. The first URL that does not start with jdbc
					// makes the method return before anything is written, so the file stays as it
					// was read.
					if(driverUrl.startsWith("jdbc")){
						
						driverUrlEl.setText(encrypt(privateKey1,driverUrl));
					}else{
						return;
					}
				}
				
				List<Element> driverPropsElements = proxoolEl.getChildren("driver-properties");
				
				for(Element driverPropsEl:driverPropsElements){
					
					List<Element> propElements = driverPropsEl.getChildren("property");
					
					for(Element propEl:propElements){
						
						// Each value is encrypted without checking whether it already is. A
						// property with no value attribute throws here; the outer catch logs it
						// and the file is not written.
						String value = encrypt(privateKey2,propEl.getAttributeValue("value"));
						
						propEl.setAttribute("value", value);
					}					
				}
			}
			
            XMLOutputter xmlOut = new XMLOutputter();
			
	        // The stream opens only after the whole document has been transformed, so a failure
	        // earlier leaves the file unchanged.
	        output = new FileOutputStream(proxoolPath);
			
			xmlOut.output(doc, output);
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析dbsource配置文件发生异常", e);
			}
		}finally{
			
			if(output!=null){
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}		
	}
	
	private void decryptFile() {
		
        String proxoolPath = FrameStartup.PROJECT_PATH+"config/proxool.xml";
		
		SAXBuilder builder = new SAXBuilder();
		
	    FileOutputStream output = null;
		
		try {
			
			Document doc = builder.build(new File(proxoolPath));
			
			Element rootEl = doc.getRootElement();
			
			List<Element> proxoolElements = rootEl.getChildren("proxool");
			
			for(Element proxoolEl:proxoolElements){
				
				List<Element> driverUrlElements = proxoolEl.getChildren("driver-url");
				
				for(Element driverUrlEl:driverUrlElements){
					
					String driverUrl = driverUrlEl.getText();
					
					if(log.isDebugEnabled()){
						log.debug("driverUrl=["+driverUrl+"]");
					}
					
					// The first URL that already starts with jdbc is treated as plaintext. The
					// method then returns without touching properties or the file.
					if(!driverUrl.startsWith("jdbc")){
						
						driverUrlEl.setText(decrypt(privateKey1,driverUrl));
					}else{
						return;
					}
				}
				
				List<Element> driverPropsElements = proxoolEl.getChildren("driver-properties");
				
				for(Element driverPropsEl:driverPropsElements){
					
					List<Element> propElements = driverPropsEl.getChildren("property");
					
					for(Element propEl:propElements){
						
						String value = decrypt(privateKey2,propEl.getAttributeValue("value"));
						
						propEl.setAttribute("value", value);
					}					
				}
			}
			
            XMLOutputter xmlOut = new XMLOutputter();
			
	        output = new FileOutputStream(proxoolPath);
			
			xmlOut.output(doc, output);
			
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("解析dbsource配置文件发生异常", e);
			}
		}finally{
			
			if(output!=null){
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * The output is Base64 so that the 3DES bytes can sit in XML text and attributes.
	 */
	private String encrypt(String key,String value ){
		
		byte[] keyByte = key.getBytes();
		
		byte[] valueByte = value.getBytes();

		return Base64.encodeBase64(Des.encrypt3DES(keyByte, valueByte));
	}

	/**
	 * Reverses encrypt: Base64-decode, 3DES-decrypt, then build a string in the default charset.
	 */
	private String decrypt(String key,String value ){
		
		byte[] keyByte = key.getBytes();
		
		byte[] valueByte = Base64.decodeBase64(value);
		
		byte[] decryptValue = Des.decrypt3DES(keyByte, valueByte);
		
		return new String(decryptValue);
	}
}
