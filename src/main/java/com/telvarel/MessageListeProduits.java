package com.telvarel;

import com.telvarel.products.domain.Produit;

import java.util.ArrayList;
import java.util.HashMap;

/** message reçu pour la liste des produits revenant du serveur Licence */
class MessageListeProduits extends MessageServeurLicence {
	/** liste des produits détectés */
	ArrayList<Produit> modules = new ArrayList<Produit>();
	ArrayList<Produit> abonnements = new ArrayList<Produit>();
	private CodeExec codeExec = CodeExec.NULL;

	MessageListeProduits(HashMap<String, String> plist){
		super(plist);
		// récupération de la liste
		String dernier = "";
		for (String chapI : plist.keySet()) {
			// "produits" and "message" are control keys, not products; only "produits" sets the
			// execution code, and an unknown value leaves it at NULL.
			if(chapI.equals("produits")||chapI.equals("message")){
				// on n'ajoute pas la clef "produits"
				// mais on l'analyse
				if(chapI.equals("produits")){
					String fonc = plist.get(chapI);
					if(fonc.equals("lambda")){
						codeExec = CodeExec.LAMBDA;
					} else if(fonc.equals("recup")){
						codeExec = CodeExec.RECUP;
					} else if (fonc.equals("reset")){
						codeExec = CodeExec.RESET;
					}
				}
				
				continue;
			}
			// The key is split on dots: the last segment gives the type and optional ID, the
			// earlier segments rejoined with dots give the product name. Example:
			// "com.telvarel.stock.40_123456789" gives name "com.telvarel.stock", type "40", ID
			// "123456789".
			String[] listeSousMotifs = chapI.split("\\.");
			if(listeSousMotifs.length>0){
				dernier = listeSousMotifs[listeSousMotifs.length-1];
			}
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<listeSousMotifs.length-1;i++){
				buffer.append(listeSousMotifs[i]);
				if(i<listeSousMotifs.length-2) {
					buffer.append(".");
				}
			}
			// A key with more than one underscore in its last segment matches no case below and is
			// silently dropped.
			String[] listeSousMotifs2 = dernier.split("_");
			// Only the exact string "1" marks the product active; anything else, including "true",
			// counts as inactive.
			boolean actif = plist.get(chapI).equals("1");
			Produit leprod ;
			String type = listeSousMotifs2[0];
			String nom = buffer.toString();
			switch (listeSousMotifs2.length) {
			// A single-segment type must be one of the listed values; any other type builds no
			// product and is ignored.
			case 1:
				if(type.equals("an")){
					leprod = new Produit(nom, type, actif, 1);
					abonnements.add(leprod);
				}else if(type.equals("mois")){
					leprod = new Produit(nom, type, actif, 0);
					abonnements.add(leprod);
				} else if(type.equals("module")){
					leprod = new Produit(nom, type, actif, 2);
					modules.add(leprod);
				} else if(type.equals("40")){
					leprod = new Produit(nom, type, actif, 1,"0",type);
					abonnements.add(leprod);
				} else if(type.equals("60")){
					leprod = new Produit(nom, type, actif, 1,"0",type);
					abonnements.add(leprod);
				} else if(type.equals("0")){
					leprod = new Produit(nom, type, actif, 1,"0",type);
					abonnements.add(leprod);
				}
				break;
			// With an underscore, the part before it is the type and the part after it is passed
			// as the ID, whatever the type is.
			case 2:
				// c'est donc un abonnement avec un ID
				leprod = new Produit(nom, type, actif, 1,listeSousMotifs2[1],type);
				abonnements.add(leprod);
				break;
			default:
				break;
			}
			
		}
	}
	
	CodeExec getCodeExec(){
		return codeExec;
	}

	/** renvoie la liste des modules détectés */
	ArrayList<Produit> getModule() {
		return modules;
	}

	/** renvoie la liste des abonnements détectés */
	ArrayList<Produit> getAbonnement() {

		return abonnements;
	}

	@Override
	public String toString() {
		return super.toString() + modules.toString()+" "+abonnements;
	}
	
	/** code d'exéution */
	enum CodeExec {
		NULL, LAMBDA, RECUP, RESET
	}
}
