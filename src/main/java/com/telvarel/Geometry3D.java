/*
 * Holds one terrain mesh for 3D rendering: texture coordinates, an index buffer and the vertices
 * packed as x,y,z triples in planXYZ. Heights are scaled by meta.scale_z, both in the constructor
 * and in setPlanZ. getAltitude samples heights back by mapping a relative position onto the meta
 * grid.
 */
package com.telvarel;

public class Geometry3D implements IGeometry3D
{
    private static final Logger logger = Logger.getLogger(Geometry3D.class);

    private float[] texture;
    private	float[] planXYZ;
    private	short[] ibo ;
    private Cont_3D.meta_MNT meta;


    Geometry3D(float[] texture, float[] planX, float[] planY, float[] planZ, short[] ibo, Cont_3D.meta_MNT meta)
    {
        this.ibo = ibo;
        this.meta = meta;
        this.texture = texture;
        // Stride is 3: vertex j uses slots 3j, 3j+1 and 3j+2, so vertex 2 fills slots 6 to 8; any
        // z slot left unset stays 0.
        planXYZ = new float[planX.length*3];
        for (int j=0;j<planX.length;j++)
        {
            int pos = j*3;
            planXYZ[pos] = planX[j];
            planXYZ[pos+1] = planY[j];
            if((planZ != null) && (j < planZ.length))
                planXYZ[pos+2] = planZ[j]*meta.scale_z;
        }
    }

    /**
     * Rewrites only the z slots; with a null or shorter planZ, the vertices it doesn't cover get
     * height 0, i.e. flat terrain.
     */
    @Override
    public void setPlanZ(float[] planZ)
    {
        // pour le terrain, s'il n'y a pas de plan Z, on considere que le terrain est plat
        for (int i = 0; i < planXYZ.length/3; i++) {
            int pos = i * 3 + 2;
            if (pos < planXYZ.length) {
                planXYZ[pos] = (planZ != null && i < planZ.length) ? planZ[i]*meta.scale_z : 0;
            }
        }
    }


    @Override
    public float[] getTexture()
    {
        return texture;
    }

    /**
     * Inputs are offsets from -0.5 to 0.5 around the centre: column = (0.5+latitude)*n_vert_x, row
     * = (0.5-longitude)*n_vert_y, and negatives are clamped to 0. On a 101x101 grid, (0,0) gives
     * column and row 50, so the z slot is (50*101+50)*3+2 = 15302; a slot outside planXYZ yields
     * 0.
     */
    @Override
    public float getAltitude(float latitude, float longitude)
    {
        int longitudebL = (int) ((0.5 + latitude) * meta.n_vert_x);
        int latitudeL=(int)( (0.5 - longitude )*meta.n_vert_y);
        longitudebL = Math.max(0, longitudebL);
        latitudeL = Math.max(0, latitudeL);
        int pos = (latitudeL*meta.n_vert_x+longitudebL)*3;
        float res = 0;
        if ((pos >= 0)&&(pos< planXYZ.length))
        {
            res =  planXYZ[pos + 2 ];
        }
        return res;
    }

    @Override
    public float getAltitudeCentreTerrain()
    {
        return getAltitude(0, 0);
    }

    @Override
    public short[] getIndexes()
    {
        return ibo;
    }

    @Override
    public int getIndexesLength()
    {
        return ibo.length;
    }

    @Override
    public float[] getVertex()
    {
        return planXYZ;
    }

    /**
     * Returns (a*b*f + c*e*g - c*d*h - b*f*g)/(a*e - d*b), or 0 when that determinant is 0; a=2,
     * b=1, c=1, d=1, e=3, f=g=h=1 gives 3/5 = 0.6.
     */
    float resolve(float a,float b,float c,float d,float e,float f,float g,float h)
    {
        float res;
        float det;
        det=(a*e)-(d*b);
        if(det!=0)
        {
            res=(float)((a*b*f+c*e*g-c*d*h-b*f*g)/det);
        }
        else
            res=0;

        return res;
    }
}
