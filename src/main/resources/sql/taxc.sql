-- Tables of the app kd.taxc.bdtaxr that its upgrade steps read and write (route taxc).
create table if not exists t_bdtaxr_pay_record (
    fid bigint primary key,
    fyjje decimal(23, 10) default 0,
    fjkbl decimal(23, 10) default 0,
    fpaystatus varchar(10) default '',
    fdeadline timestamp,
    fsjje decimal(23, 10) default 0,
    fsyqjje decimal(23, 10) default 0,
    fpayer bigint default 0,
    fpaydate timestamp,
    fsbbid bigint default 0,
    fhjsqid bigint default 0,
    fsbbentryid bigint default 0,
    ftaxtype varchar(50) default ''
);
create table if not exists t_bdtaxr_billtax_configs (
    fid bigint primary key,
    fcallbillkey varchar(100) default '',
    fcallconditionjson varchar(100000),
    fcallcondition varchar(2000) default ''
);
create table if not exists t_bdtaxr_billtax_product (
    fentryid bigint primary key,
    fid bigint default 0,
    fproductsourcekey varchar(100) default '',
    fproductconditionjson varchar(100000),
    fproductcondition varchar(2000) default ''
);
create table if not exists t_bdtaxr_billtax_party (
    fentryid bigint primary key,
    fid bigint default 0,
    fpartysourcekey varchar(100) default '',
    fpartyconditionjson varchar(100000),
    fpartycondition varchar(2000) default ''
);
create table if not exists t_bdtaxr_billtax_element (
    fentryid bigint primary key,
    fid bigint default 0,
    felementsourcekey varchar(100) default '',
    felementconditionjson varchar(100000),
    felementcondition varchar(2000) default ''
);
create table if not exists t_bdtaxr_where_fields (
    fid bigint primary key,
    fbillnumber varchar(100) default '',
    fnumber varchar(200) default '',
    flongnumber varchar(500) default ''
);
create table if not exists t_bdtaxr_where_fields_l (
    fpkid varchar(50) primary key,
    fid bigint default 0,
    flocaleid varchar(10) default '',
    fname varchar(200) default ''
);
