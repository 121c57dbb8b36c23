/*
 * Declares four callbacks taking a CD_op_charge; two also get a Tuilerie, and one gets a
 * file-deletion flag.
 */
package com.telvarel;

public interface delegation_detail_op_charge
{
    void cadrer_op(CD_op_charge op, Tuilerie tmp);

    void purger_op(CD_op_charge op, boolean detruire_les_fichiers);

    void recharger_op(CD_op_charge op, Tuilerie new_tmp);

    void supprimer_op(CD_op_charge op);
}
